/*
 * Extends SettingsBase to hide the sync icon and to show the sync section, the metric/imperial
 * switches and two sync checkboxes only for logged-in users. The sync timer is armed on resume and
 * cancelled on pause. refresh starts a ClearWorkoutsThread and closes the screen at once, and
 * onClickedLogin opens LoginSignup.
 */
package velrato.android.app.cardio.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import velrato.android.app.cardio.CardioApplication;
import velrato.android.app.cardio.R;
import velrato.android.common.ui.LoginSignup;
import velrato.android.common.ui.SettingsBase;

/**
 * Displays the application settings.
 */
public class Settings extends SettingsBase {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		findViewById(R.id.sync_animation).setVisibility(View.GONE);
		((TextView) findViewById(R.id.title)).setText(R.string.settings_title);
	}

	/**
	 * Shows the sync options depending on the login state.
	 */
    @Override
    protected void onResume() {
    	super.onResume();
    	CardioApplication.armSyncTimer();

    	// Checked again on each resume, so the visibility below follows the current login state.
    	boolean syncAvailable = CardioApplication.instance.isLoggedIn();

    	findViewById(R.id.prefs_section_sync).setVisibility(syncAvailable ? View.VISIBLE : View.GONE);
    	findViewById(R.id.switches_metric_imp).setVisibility(syncAvailable ? View.VISIBLE : View.GONE);

    	if (syncAvailable) {
    		// Bound on each resume while logged in. The keys sync.enabled and sync.wifionly
    		// default to true and false.
    		bindOptionCheckBox(R.id.option_sync_auto, "sync.enabled", true);
    		bindOptionCheckBox(R.id.option_sync_wifi_only, "sync.wifionly", false);

    	} else {
			findViewById(R.id.profile_image).setVisibility(View.GONE);
    	}
    }

	@Override
	protected void onPause() {
		super.onPause();

		CardioApplication.cancelSyncTimer();
	}

    @Override
	public void refresh() {
    	// Starts the thread that clears the workouts and closes the screen right away, without
    	// waiting for it.
    	new ClearWorkoutsThread(this).start();
    	finish();
    }

	public void onClickedLogin(View view) {
		startActivity(new Intent(this, LoginSignup.class));
	}
}
