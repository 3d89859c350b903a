/*
 * Dialog button handler for the SignupPro activity: dismisses the alert dialog passed in at
 * construction, not the one given to the callback, and then closes the activity.
 */
package velrato.android.common.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;

class SignupDismissListener implements DialogInterface.OnClickListener {
    final SignupPro signupActivity;
    final AlertDialog dialog;

    SignupDismissListener(SignupPro signupActivity, AlertDialog dialog) {
        this.signupActivity = signupActivity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        dialog.dismiss();
        signupActivity.finish();
    }
}
