/*
 * Watches a Signup Pro WebView for the payment redirect. Any URL that starts with the
 * payment_redirect string is handled here. Its success parameter decides between dialog 701, which
 * also stores the pro-user flag, and dialog 702. Other URLs get the default WebViewClient
 * handling. HTTP basic auth challenges are answered with the app's stored email and password.
 */
package velrato.android.common.ui;

import android.net.Uri;
import android.webkit.HttpAuthHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.analytics.tracking.android.n;

import velrato.android.VelratoAppBase;
import velrato.android.common.StringIds;
import fenterix.android.common.util.Logger;

/**
 * This WebViewClient assists with Signup Pro payments.
 */
class SignupProWebViewClient extends WebViewClient {
    /**
     * Handles the payment redirect URL.
     * @param view the WebView loading the URL
     * @param url The URL about to be loaded
     * @return true if the URL is the payment redirect, otherwise the default handling's result
     */
    @Override
    public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
        boolean result = true;
        Logger.debug("SignupPro", "shouldOverrideUrlLoading: url=" + url);
        // A prefix match is used, so the redirect matches whatever query string follows it.
        if (url.startsWith(signupPro.getString(StringIds.payment_redirect))) {
            // Only the exact value "1" counts as success. For example, "1" gives true, while
            // "true", "0" or a missing parameter (null) gives false and takes the failure path.
            final boolean success =
                "1".equals(Uri.parse(url).getQueryParameter(signupPro.getString(StringIds.payment_param_success)));
            Logger.debug("SignupPro", "shouldOverrideUrlLoading: success=" + success);
            if (success) {
                n.b().c("SignupPro", "SignupProSuccess", null, 0L);
                signupPro.showDialog(701);
                VelratoAppBase.prefs.putBoolean("profile.prouser", true);
            } else {
                n.b().c("SignupPro", "SignupProFailed", null, 0L);
                signupPro.showDialog(702);
            }
        } else {
            // Non-redirect URLs return whatever the default WebViewClient handling decides.
            result = super.shouldOverrideUrlLoading(view, url);
        }
        return result;
    }

    /** Basic auth has been requested. Reply using the app's username/password. */
    @Override
    public void onReceivedHttpAuthRequest(final WebView view, final HttpAuthHandler handler, final String host,
                                           final String realm) {
        Logger.debug("SignupPro", "onReceivedHttpAuthRequest: ");
        n.b().c("SignupPro", "SignupProStart", null, 0L);
        // The same stored email and password, the ones saved by the basic auth login and register
        // tasks, are given for any host and realm.
        handler.proceed(VelratoAppBase.instance.getEmail(), VelratoAppBase.instance.getPassword());
    }

    /**
     * @param signupPro the Signup Pro screen
     */
	SignupProWebViewClient(final SignupPro signupPro) {
        this.signupPro = signupPro;
    }

    private final SignupPro signupPro;
}
