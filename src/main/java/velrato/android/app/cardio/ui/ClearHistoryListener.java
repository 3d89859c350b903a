package velrato.android.app.cardio.ui;

import android.content.DialogInterface;

/**
 * Handles dialog 1002. Only an instance built with delete=true goes on to call
 * ActivityUtils.start.
 */
class ClearHistoryListener implements DialogInterface.OnClickListener {

	final History	history;
	final boolean	deleteOnConfirm;

	ClearHistoryListener(History history, boolean delete) {
		this.history = history;
		this.deleteOnConfirm = delete;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		history.dismissDialog(1002);
		history.syncIndicator.resetIcon();
		if (deleteOnConfirm)
			fenterix.android.common.util.ActivityUtils.start(history);
	}
}
