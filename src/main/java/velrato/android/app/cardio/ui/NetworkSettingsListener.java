/*
 * Click handler for dialog 1002 on the History screen. Every click, in either form of the dialog,
 * dismisses the dialog and puts the sync icon back to its normal look before any settings screen
 * opens.
 */
package velrato.android.app.cardio.ui;

import android.content.DialogInterface;

/**
 * Handles dialog 1002. Only an instance built with openSettings=true goes on to call
 * ActivityUtils.openNetworkSettings.
 */
class NetworkSettingsListener implements DialogInterface.OnClickListener {

	final History	history;
	final boolean	openSettings;

	NetworkSettingsListener(History history, boolean openSettings) {
		this.history = history;
		this.openSettings = openSettings;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		history.dismissDialog(1002);
		history.syncIndicator.resetIcon();
		if (openSettings)
			fenterix.android.common.util.ActivityUtils.openNetworkSettings(history);
	}
}
