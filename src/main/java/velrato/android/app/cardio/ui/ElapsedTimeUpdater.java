/*
 * Refreshes the workout screen from static values that WorkoutTrackingService keeps: elapsed time,
 * smoothed speed, calories and distance. Each run reposts itself to the activity's handler one
 * second later, so it keeps running until it is removed from that handler. The first run that sees
 * a known location reveals the show-map button and opens the map, once per activity.
 */
package velrato.android.app.cardio.ui;

import android.text.format.DateUtils;
import android.view.View;

import velrato.android.app.cardio.CardioApplication;
import velrato.android.app.cardio.R;
import velrato.android.app.cardio.WorkoutTrackingService;

class ElapsedTimeUpdater implements Runnable {
	final WorkoutActivity activity;

	ElapsedTimeUpdater(WorkoutActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		// Passing the activity's builder lets each refresh reuse one buffer; 3725 seconds formats
		// as 1:02:05.
		String durationText = DateUtils.formatElapsedTime(activity.builder, WorkoutTrackingService.elapsedSeconds);
		activity.durationView.setText(durationText);

		// A zero average speed shows a dash instead of a formatted speed.
		if (WorkoutTrackingService.speedSmoother.average > 0d)
			activity.speedView.setText(CardioApplication.formatSpeed(activity, WorkoutTrackingService.speedSmoother.average, false));
		else
			activity.speedView.setText("-");
		activity.speedUnitView.setText(CardioApplication.getSpeedUnit(activity));

		activity.caloriesView.setText(
			WorkoutTrackingService.calories > 0 ? ("" + WorkoutTrackingService.calories) : "-");

		if (WorkoutTrackingService.lastLocation == null)
			activity.distanceView.setText("-");
		else {
			// First location fix: offer the map and show it
			if (!activity.mapShownOnFix) {
				activity.mapShownOnFix = true;
				activity.findViewById(R.id.button_show_map).setVisibility(View.VISIBLE);
				activity.clickedShowMap(null);
			}
			activity.distanceView.setText(
				CardioApplication.formatDistance(activity, (long) WorkoutTrackingService.distanceMeters, false));
			activity.distanceUnitView.setText(CardioApplication.getDistanceUnit(activity, (long) WorkoutTrackingService.distanceMeters));
		}

		// Reschedule this runnable again
		activity.handler.postDelayed(this, 1000);
	}
}
