package velrato.android.app.cardio.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;

import velrato.android.VelratoAppBase;
import velrato.android.TrackedActivity;
import velrato.android.app.cardio.CardioApplication;
import velrato.android.app.cardio.R;
import velrato.android.common.ui.AboutScreen;
import velrato.android.common.ui.LoginSignup;

/**
 * Shows the main menu.
 */
public class MainMenu extends TrackedActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.mainmenu);
	}

    @Override
	protected void onResume() {
		super.onResume();

		// Armed on resume and cancelled in onPause.
		CardioApplication.armSyncTimer();

		// Pro users see neither register entry, logged-in users see only the pro one, and
		// logged-out users see only the plain one.
		if (VelratoAppBase.instance.isProUser()) {
			findViewById(R.id.mainmenu_entry_register).setVisibility(View.GONE);
			findViewById(R.id.mainmenu_entry_register_pro).setVisibility(View.GONE);

		} else if (VelratoAppBase.instance.isLoggedIn()) {
			findViewById(R.id.mainmenu_entry_register).setVisibility(View.GONE);
			findViewById(R.id.mainmenu_entry_register_pro).setVisibility(View.VISIBLE);

		} else {
			findViewById(R.id.mainmenu_entry_register).setVisibility(View.VISIBLE);
			findViewById(R.id.mainmenu_entry_register_pro).setVisibility(View.GONE);
		}

		// if user not logged in & the teaser login screen hasn't been shown recently, show it
		if (!VelratoAppBase.instance.isLoggedIn()) {
			// The default of 0 means the teaser always shows on a first run.
			long teaserShownTime = VelratoAppBase.prefs.getLong("teasershown", 0L);
			if ((System.currentTimeMillis() - teaserShownTime) > DateUtils.HOUR_IN_MILLIS) {	// only show once per hour
				// The time is stamped before the screen starts, so returning here within the hour
				// does not open it again.
				VelratoAppBase.prefs.putLong("teasershown", System.currentTimeMillis());
				// NO_HISTORY keeps the login screen off the back stack once the user leaves it.
				startActivity(new Intent(this, LoginSignup.class).setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY));
			}
		}
	}

    @Override
	protected void onPause() {
    	super.onPause();

		CardioApplication.cancelSyncTimer();
	}

	/**
	 * Clicked on 'go to facebook.com page' button.
	 * @param view ignored.
	 */
	public void onClickedFacebook(View view) {
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.facebook_fanpage))));
	}

	/**
	 * Clicked on the 'register' button.
	 * @param view ignored.
	 */
	public void onClickedRegister(View view) {
		startActivity(new Intent(this, AboutScreen.class));
	}

	/**
	 * Clicked on the 'settings' button.
	 * @param view ignored.
	 */
	public void onClickedSettings(View view) {
		startActivity(new Intent(this, Settings.class));
	}

	/**
	 * Clicked on the history button.
	 * @param view ignored.
	 */
	public void onClickedShowHistory(View view) {
		startActivity(new Intent(this, History.class));
	}

	/**
	 * Clicked on the 'start workout' button.
	 * @param view ignored.
	 */
	public void onClickedStartWorkout(View view) {
		startActivity(new Intent(this, WorkoutActivity.class));
	}

	/**
	 * Clicked on the 'visit website' button.
	 * @param view ignored.
	 */
	public void onClickedWebsite(View view) {
		VelratoAppBase.openVisitSite(this, VelratoAppBase.getDomain());
	}
}
