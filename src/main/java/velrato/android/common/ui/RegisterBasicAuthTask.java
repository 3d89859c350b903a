/*
 * Registers a new email and password account off the UI thread. onPreExecute copies the inputs and
 * shows progress dialog 1002. doInBackground fetches the public IP and sends it to signUp,
 * together with the default locale's language and time zone. On success it stores the credentials
 * on the app and on apiClient and updates the profile. onPostExecute removes dialog 1002 and shows
 * dialog 1003, or dialog 1004 after saving the server's status message.
 */
package velrato.android.common.ui;

import android.content.res.Resources;
import android.os.AsyncTask;

import com.google.analytics.tracking.android.n;

import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONObject;

import velrato.android.ApiResult;
import velrato.android.VelratoAppBase;
import velrato.android.common.IntegerIds;
import fenterix.android.common.net.NetUtils;

class RegisterBasicAuthTask extends AsyncTask<Void, Void, ApiResult> {

    /** Called on UI thread prior to starting background processing. */
    @Override
    protected void onPreExecute() {
        email = signup.loginInput.getText().toString();
        password = signup.passwordInput.getText().toString();
        signup.showDialog(1002);
        n.b().a("RegisterBasicAuth", "RegisterBasicAuthStart", null, 0L);
    }

    /**
     * Attempts to register a user with given email address and password with the server.
     */
    @Override
    protected ApiResult doInBackground(final Void... params) {
        final Resources res = signup.getResources();
        final String publicIp = NetUtils.fetchPublicIp(
            res.getInteger(IntegerIds.vitalence_connect_timeout),
            res.getInteger(IntegerIds.vitalence_read_timeout));
        // These give values such as "en" for the language and "Europe/Berlin" for the time zone
        // ID.
        final String languageCode = Locale.getDefault().getLanguage();
        final String timezoneId = TimeZone.getDefault().getID();
        final ApiResult apiResult = VelratoAppBase.apiClient.signUp(
            email, password, languageCode, timezoneId, publicIp);
        // Success requires an OK status and a JSON object, and onPostExecute applies the same
        // test, so an OK reply without a body is reported as an error.
        if (apiResult.isOk() && apiResult.hasJsonObject()) {
            VelratoAppBase.instance.setEmail(email);
            VelratoAppBase.instance.setPassword(password);
            VelratoAppBase.apiClient.setBasicCredentials(email, password);
            final JSONObject userObject = (JSONObject) apiResult.result;
            VelratoAppBase.instance.updateProfile(userObject);
            VelratoAppBase.prefs.remove("acount_error");
        }
        return apiResult;
    }

    /**
     * Handles result of the registration attempt by showing the success dialog or the error dialog
     * with the server's status message.
     */
    @Override
    protected void onPostExecute(final ApiResult apiResult) {
        // removeDialog is used instead of dismissDialog, so the activity discards dialog 1002 and
        // builds it anew the next time it is shown.
        signup.removeDialog(1002);
        if (apiResult.isOk() && apiResult.hasJsonObject()) {
            signup.showDialog(1003);
            n.b().a("RegisterBasicAuth", "RegisterBasicAuthSuccess", null, 0L);
            VelratoAppBase.prefs.putString("profile.authtype", "authtype.basicauth");
        } else {
            n.b().a("RegisterBasicAuth", "RegisterBasicAuthError", apiResult.statusMessage,
                 (long) apiResult.statusCode);
            // The message is stored before showDialog(1004), so it is already in place when that
            // dialog is shown.
            signup.signupErrorMessage = apiResult.statusMessage;
            signup.showDialog(1004);
        }
    }

    RegisterBasicAuthTask(final LoginSignup signup) {
        this.signup = signup;
    }

    final LoginSignup signup;

    String email;
    String password;
}
