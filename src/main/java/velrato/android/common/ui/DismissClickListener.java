/*
 * Dialog button handler that only dismisses the dialog; SettingsBase uses it as the cancel button
 * of the logout confirmation.
 */
package velrato.android.common.ui;

import android.content.DialogInterface;

class DismissClickListener implements DialogInterface.OnClickListener {
    final SettingsBase activity;
    DismissClickListener(SettingsBase activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        dialog.dismiss();
    }
}
