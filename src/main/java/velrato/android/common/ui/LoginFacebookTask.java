/*
 * Logs in with the active Facebook session, off the UI thread. doInBackground passes the session's
 * access token and expiry time to the shared apiClient, fetches the current user and stores the
 * profile on success. With no active session it returns null. onPostExecute closes progress dialog
 * 2008 and shows one result dialog. It records the auth type on success and sets the account error
 * flag when a login is needed.
 */
package velrato.android.common.ui;

import android.os.AsyncTask;

import com.facebook.Session;
import com.google.analytics.tracking.android.n;

import java.util.Date;

import org.json.JSONObject;

import velrato.android.ApiClient;
import velrato.android.ApiResult;
import velrato.android.VelratoAppBase;
import fenterix.android.common.util.Logger;

class LoginFacebookTask extends AsyncTask<Void, Void, ApiResult> {

    /** Called on UI thread prior to starting background processing. */
    @Override
    protected void onPreExecute() {
        signup.showDialog(2008);
    }

    /** Attempts to log in with the access token of the active Facebook session. */
    @Override
    protected ApiResult doInBackground(final Void... params) {
        final ApiClient apiClient = VelratoAppBase.apiClient;
        final Session session = Session.getActiveSession();
        final ApiResult result;
        // A null result marks the case of no session; onPostExecute treats it like a missing
        // server reply and shows dialog 2007.
        if (session == null) {
            result = null;
        } else {
            final String oauthToken = session.getAccessToken();
            // The expiry is passed on as epoch milliseconds; the Date object is built only for the
            // log line.
            final long expires = session.getExpirationDate().getTime();
            Logger.debug("LoginSignup", "doInBackground: got token, expires=" + new Date(expires));
            apiClient.setFacebookCredentials(oauthToken, expires);
            result = apiClient.getCurrentUser();
            // Unlike the basic auth task, this stores no credentials on the app and runs no
            // primary club setup.
            if (result.isOk() && result.hasJsonObject()) {
                final JSONObject userObject = (JSONObject) result.result;
                VelratoAppBase.instance.updateProfile(userObject);
                // This key string must match the one onPostExecute sets below.
                VelratoAppBase.prefs.remove("acount_error");

            } else {
                Logger.debug("LoginSignup", "doInBackground: " + result.getDescription());
            }
        }
        return result;
    }

    /**
     * Handles result of the login attempt by showing the matching dialog and tracking the outcome.
     */
    @Override
    protected void onPostExecute(final ApiResult result) {
        signup.dismissDialog(2008);
        if (result != null) {
            if (result.isOk()) {
                signup.showDialog(2006);
                n.b().a("LoginFacebook", "LoginFacebookSuccess", null, 0L);
                VelratoAppBase.prefs.putString("profile.authtype", "authtype.facebook");
            } else if (result.needsLogin()) {
                Logger.error("LoginSignup", "onPostExecute: " + result.getDescription());
                signup.showDialog(2007);
                n.b().a("LoginFacebook", "LoginFacebookError", result.getDescription(),
                             (long) result.statusCode);
                // Here the account error flag is set for any result that needs login, whereas the
                // basic auth task sets it only for status 450.
                VelratoAppBase.prefs.putBoolean("acount_error", true);
            } else {
                Logger.error("LoginSignup", "onPostExecute: " + result.getDescription());
                signup.showDialog(2005);
                n.b().a("LoginFacebook", "LoginFacebookError", result.getDescription(),
                             (long) result.statusCode);
            }
        } else {
            signup.showDialog(2007);
            // This clears the shared password input, as the basic auth task does for a missing
            // reply.
            signup.passwordInput.setText(null);
            n.b().a("LoginFacebook", "LoginFacebookError", "NoResponseFromServer", 0L);
        }
    }

    LoginFacebookTask(LoginSignup signup) {
        this.signup = signup;
    }

    final LoginSignup signup;
}
