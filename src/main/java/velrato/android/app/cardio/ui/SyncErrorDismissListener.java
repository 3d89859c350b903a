/*
 * Close handler for the sync error dialog. Once the icon is reset, the next press on it starts a
 * sync instead of reopening the dialog.
 */
package velrato.android.app.cardio.ui;

import android.content.DialogInterface;

/**
 * Closes dialog 1001 and hides the sync indicator.
 */
class SyncErrorDismissListener implements DialogInterface.OnClickListener {

	final History	history;

	SyncErrorDismissListener(History history) {
		this.history = history;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		history.dismissDialog(1001);
		history.syncIndicator.resetIcon();
	}
}
