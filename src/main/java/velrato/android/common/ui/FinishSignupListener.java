/*
 * A button listener for a signup result dialog. It dismisses the AlertDialog given at
 * construction, not the DialogInterface passed in, then finishes the LoginSignup activity.
 */
package velrato.android.common.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;

class FinishSignupListener implements DialogInterface.OnClickListener {
    @Override
    public void onClick(final DialogInterface dialogInterface, final int which) {
        dialog.dismiss();
        signup.finish();
    }

    FinishSignupListener(final LoginSignup signup, final AlertDialog dialog) {
        this.signup = signup;
        this.dialog = dialog;
    }

    final LoginSignup signup;
    final AlertDialog dialog;
}
