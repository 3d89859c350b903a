/*
 * Dismisses dialog 2005, the general login error dialog shown by both login tasks, whichever
 * button is pressed.
 */
package velrato.android.common.ui;

import android.content.DialogInterface;

class DismissDialog2005Listener implements DialogInterface.OnClickListener {
    @Override
    public void onClick(final DialogInterface dialogInterface, final int which) {
        signup.dismissDialog(2005);
    }

    DismissDialog2005Listener(final LoginSignup signup) {
        this.signup = signup;
    }

    final LoginSignup signup;
}
