package velrato.android.app.cardio.ui;

import android.view.View;

import fenterix.android.common.util.LocationUtils;

/**
 * Click handler that shows the GPS prompt only when LocationUtils reports that one is needed.
 */
class EnableGpsClickListener implements View.OnClickListener {
	final WorkoutActivity activity;

	EnableGpsClickListener(WorkoutActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// Ask the user to turn on GPS when needed
		if (LocationUtils.shouldPromptForGps(activity))
			LocationUtils.promptForGps(activity);
	}
}
