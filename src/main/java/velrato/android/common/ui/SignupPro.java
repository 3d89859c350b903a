/*
 * Shows the pro signup page in a WebView and reports the outcome with two dialogs. onCreate sets
 * the title, hides the sync indicator and attaches SignupProWebViewClient. onResume resets the
 * WebView and reloads on every return. It prefers the primary club's own pro link from preferences
 * and otherwise falls back to loadSignupPage.
 */
package velrato.android.common.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import velrato.android.VelratoAppBase;
import velrato.android.TrackedActivity;
import velrato.android.common.LayoutIds;
import velrato.android.common.StringIds;
import velrato.android.common.ViewIds;

public class SignupPro extends TrackedActivity {

    protected WebView webView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(LayoutIds.signup_pro);

        ((TextView) findViewById(ViewIds.title)).setText(StringIds.signup_pro_title);
        findViewById(ViewIds.sync_animation).setVisibility(View.GONE);

        webView = (WebView) findViewById(ViewIds.browser);
        webView.setWebViewClient(new SignupProWebViewClient(this));
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs before loadUrl on every resume, so coming back to the screen always starts a new
        // load.
        VelratoAppBase.resetWebView(this, webView);

        if (VelratoAppBase.prefs.contains("primary_club.pro_link")) {
            webView.loadUrl("http://"
                    + VelratoAppBase.prefs
                    .getString("primary_club.domain")
                    + VelratoAppBase.prefs
                    .getString("primary_club.pro_link")
            );
        } else {
            loadSignupPage();
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    protected Dialog onCreateDialog(int id) {
        AlertDialog dialog;

        switch (id) {
            // signup succeeded
            case 701:
                dialog = new AlertDialog.Builder(this)
                        .setIcon(android.R.drawable.ic_dialog_info)
                        .setTitle(StringIds.signup_pro_success)
                        .setMessage(StringIds.signup_pro_success_message)
                        .create();
                // The button is set after create() because SignupExitListener is given the dialog
                // itself; 702 follows the same pattern with SignupDismissListener.
                dialog.setButton(DialogInterface.BUTTON_POSITIVE,
                        getString(StringIds.signuplogin_success_button_ok),
                        new SignupExitListener(this, dialog));

                return dialog;
            // signup failed
            case 702:
                dialog = new AlertDialog.Builder(this)
                        .setIcon(android.R.drawable.ic_dialog_info)
                        .setTitle(StringIds.signup_pro_failed)
                        .setMessage(StringIds.signup_pro_failed_message)
                        .create();
                dialog.setButton(DialogInterface.BUTTON_POSITIVE,
                        getString(StringIds.signuplogin_success_button_ok),
                        new SignupDismissListener(this, dialog));

                return dialog;
        }

        // Any other id goes to the platform default, which returns null.
        return super.onCreateDialog(id);
    }

    /**
     * The API host is substituted into the signup_pro_url format string.
     */
    protected void loadSignupPage() {
        webView.loadUrl(
                getString(StringIds.signup_pro_url, VelratoAppBase.instance.getApiHost())
        );
    }
}
