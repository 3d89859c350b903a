/*
 * Dismisses dialog 2007, which LoginFacebookTask and ShowErrorDialogRunnable show for a failed or
 * missing Facebook login result, whichever button is pressed.
 */
package velrato.android.common.ui;

import android.content.DialogInterface;

class DismissDialog2007Listener implements DialogInterface.OnClickListener {

    /** Simply dismiss the dialog. */
    @Override
    public void onClick(final DialogInterface dialogInterface, final int which) {
        signup.dismissDialog(2007);
    }

    DismissDialog2007Listener(final LoginSignup signup) {
        this.signup = signup;
    }

    final LoginSignup signup;
}
