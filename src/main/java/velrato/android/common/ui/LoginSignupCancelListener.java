/*
 * A cancel listener for LoginSignup dialogs whose onCancel does nothing, so cancelling a dialog
 * has no side effect beyond closing it.
 */
package velrato.android.common.ui;

import android.content.DialogInterface;

/**
 * Cancel listener that does nothing when the dialog is cancelled.
 */
class LoginSignupCancelListener implements DialogInterface.OnCancelListener {
    @Override
    public void onCancel(final DialogInterface dialogInterface) {
    }

    LoginSignupCancelListener(final LoginSignup signup) {
        this.signup = signup;
    }

    final LoginSignup signup;
}
