/*
 * Runs an email and password login off the UI thread for the LoginSignup screen. onPreExecute
 * shows progress dialog 2001 and copies the typed inputs into the email and password fields, which
 * doInBackground then uses. doInBackground sets basic credentials on the shared apiClient and
 * fetches the current user. On success it saves the credentials and profile, then either applies
 * the primary club's settings and fetches uncached logo assets, or clears the primary club.
 * onPostExecute closes dialog 2001 and picks one result dialog from the outcome.
 */
package velrato.android.common.ui;

import android.os.AsyncTask;

import com.google.analytics.tracking.android.n;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONObject;

import velrato.android.ApiClient;
import velrato.android.ApiResult;
import velrato.android.AssetLoader;
import velrato.android.VelratoAppBase;
import fenterix.android.common.net.HttpDownloader;
import fenterix.android.common.net.JsonUtils;
import fenterix.android.common.util.Logger;

/**
 * Task that logs the user in with email and password, then applies the settings of the
 * user's primary club and downloads its logo assets.
 * Facebook Sign-In uses {@link velrato.android.common.ui.LoginFacebookTask}.
 */
class BasicAuthLoginTask extends AsyncTask<Void, Void, ApiResult> {

    /** Called on UI thread prior to starting background processing. */
    @Override
    protected void onPreExecute() {
        signup.showDialog(2001);
        // The inputs are read here, on the UI thread, because doInBackground must not touch the
        // views; the copies hold the values for the background step.
        email = signup.loginInput.getText().toString();
        password = signup.passwordInput.getText().toString();
        n.b().a("LoginBasicAuth", "LoginStart", null, 0L);
    }

    /** Attempts to validate the provided username/password with the server. */
    @Override
    protected ApiResult doInBackground(final Void... params) {
        final ApiClient apiClient = VelratoAppBase.apiClient;
        apiClient.setBasicCredentials(email, password);
        final ApiResult result = apiClient.getCurrentUser();

        // then, to configure the primary club we need to get more details about the club
        if (result.isOk() && result.hasJsonObject()) {
            VelratoAppBase.instance.setEmail(email);
            VelratoAppBase.instance.setPassword(password);
            final JSONObject profileObject = (JSONObject) result.result;
            VelratoAppBase.instance.updateProfile(profileObject);
            // This key string must match the one set in onPostExecute and in the other login and
            // register tasks.
            VelratoAppBase.prefs.remove("acount_error");

            // Update club details
            if (VelratoAppBase.prefs.hasPrimaryClub()) {
                final ApiResult clubInfoResult = apiClient.getClubInfo(0L);
                if (clubInfoResult.isOk() && clubInfoResult.hasJsonArray()) {

                    // apply settings of the club with this user's primary club id
                    final long primaryClubId = VelratoAppBase.prefs.getPrimaryClubId();
                    final JSONArray clubInfoArray = (JSONArray)clubInfoResult.result;
                    // The loop runs to resultCount, not to the array's length. The first club
                    // whose "id" equals the stored primary id wins, and a club without an id reads
                    // as 0. If no club matches, no settings are applied, but the asset step below
                    // still runs.
                    for (int i = 0; i < clubInfoResult.resultCount; ++i) {
                        final JSONObject clubInfo = JsonUtils.getObject(clubInfoArray, i);
                        if (JsonUtils.getLong(clubInfo, "id", 0L) == primaryClubId) {
                            VelratoAppBase.applyClubSettings(clubInfo);
                            break;
                        }
                    }

                    // start downloading assets of the primary club (if they are not cached already)
                    final String logoUrl = VelratoAppBase.prefs.getString("primary_club.logo");
                    if (logoUrl != null && !AssetLoader.isAssetCached(logoUrl)) {
                        downloadAsset(logoUrl);
                    }
                    final String logoBgUrl = VelratoAppBase.prefs.getString("primary_club.logo_bg");
                    if (logoBgUrl != null && !AssetLoader.isAssetCached(logoBgUrl)) {
                        downloadAsset(logoBgUrl);
                    }
                }
            } else {

                // apply defaults for when no primary club exists
                VelratoAppBase.clearPrimaryClub();
            }
        } else {
            // A failed login is only logged here; the result is returned unchanged so
            // onPostExecute can choose the error dialog.
            Logger.debug("LoginSignup", "doInBackground: " + result.getDescription());
        }
        return result;
    }

    /**
     * Reads the file located at assetUrl and stores it to the matching local asset file.
     * @param assetUrl the url of the asset
     */
    private void downloadAsset(final String assetUrl) {
        // The local target file is derived from the normalized URL. The download runs
        // synchronously on the background thread, and its response code is only logged, so a
        // failed download never changes the login result.
        final File assetFile = AssetLoader.getAssetFile(AssetLoader.normalizePath(assetUrl));
        Logger.debug("LoginSignup", "downloadAsset: downloading asset " + assetUrl +
            " to " + assetFile);
        final int responseCode = downloader.download(assetUrl, assetFile, null);
        Logger.debug("LoginSignup", "downloadAsset: response code=" + responseCode);
    }

    /**
     * Handles result of the login attempt by showing the matching dialog and tracking the outcome.
     */
    @Override
    protected void onPostExecute(final ApiResult result) {
        // Progress dialog 2001 is closed first, so exactly one result dialog follows.
        signup.dismissDialog(2001);
        if (result != null) {
            if (result.isOk()) {
                signup.showDialog(2002);
                n.b().a("LoginBasicAuth", "LoginSuccess", null, 0L);
                // The auth type is recorded only on a successful login.
                VelratoAppBase.prefs.putString("profile.authtype", "authtype.basicauth");
            } else if (result.needsLogin()) {
                Logger.error("LoginSignup", "onPostExecute: " + result.getDescription());
                signup.showDialog(2003);
                n.b().a("LoginBasicAuth", "LoginError", result.getDescription(),
                             (long) result.statusCode);
            } else if (result.statusCode == 450) {
                // status 450 marks an account error
                VelratoAppBase.prefs.putBoolean("acount_error", true);
                signup.showDialog(2004);
                n.b().a("LoginBasicAuth", "LoginError", result.getDescription(),
                             (long) result.statusCode);
            } else {
                Logger.error("LoginSignup", "onPostExecute: " + result.getDescription());
                signup.showDialog(2005);
                n.b().a("LoginBasicAuth", "LoginError", result.getDescription(),
                             (long) result.statusCode);
            }
        } else {
            // A null result gets the same dialog as a result that needs login, and the password
            // field is also cleared.
            signup.showDialog(2003);
            signup.passwordInput.setText(null);
            n.b().a("LoginBasicAuth", "LoginError", "NoResponseFromServer", 0L);
        }
    }

    /**
     * @param signup the main login screen
     */
    BasicAuthLoginTask(final LoginSignup signup) {
        this.signup = signup;
    }

    /** The main login screen. */
    final LoginSignup signup;

    private String email;
    private String password;

	/** HTTP client used to download assets. */
	private HttpDownloader downloader = new HttpDownloader(5000, 5000);
}
