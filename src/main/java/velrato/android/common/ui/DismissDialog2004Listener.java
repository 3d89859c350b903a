/*
 * Dismisses dialog 2004, the account error dialog that BasicAuthLoginTask shows for status 450;
 * the button pressed does not matter.
 */
package velrato.android.common.ui;

import android.content.DialogInterface;

class DismissDialog2004Listener implements DialogInterface.OnClickListener {
    @Override
    public void onClick(final DialogInterface dialogInterface, final int which) {
        signup.dismissDialog(2004);
    }

    DismissDialog2004Listener(final LoginSignup signup) {
        this.signup = signup;
    }

    final LoginSignup signup;
}
