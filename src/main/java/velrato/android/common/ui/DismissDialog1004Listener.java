/*
 * A dialog button listener that dismisses dialog 1004 of the LoginSignup screen, the dialog
 * RegisterBasicAuthTask shows after a failed registration.
 */
package velrato.android.common.ui;

import android.content.DialogInterface;

class DismissDialog1004Listener implements DialogInterface.OnClickListener {
    @Override
    public void onClick(final DialogInterface dialogInterface, final int which) {
        signup.dismissDialog(1004);
    }

    DismissDialog1004Listener(final LoginSignup signup) {
        this.signup = signup;
    }

    final LoginSignup signup;
}
