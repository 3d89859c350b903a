/*
 * Dismisses dialog 2003 of the LoginSignup screen, which BasicAuthLoginTask shows when the server
 * asks for a login again or gives no result. The button pressed does not matter.
 */
package velrato.android.common.ui;

import android.content.DialogInterface;

/**
 * When the user clicks the button of this dialog, we simply dismiss it. We can safely use
 * <code>dismissDialog()</code> here (thread safety), since the event runs on the GUI thread.
 */
class DismissDialog2003Listener implements DialogInterface.OnClickListener {
    @Override
    public void onClick(final DialogInterface dialogInterface, final int which) {
        signup.dismissDialog(2003);
    }

    DismissDialog2003Listener(final LoginSignup signup) {
        this.signup = signup;
    }

    final LoginSignup signup;
}
