/*
 * When the workout has a long route, this fetches its points from the database, draws them on the
 * saved trace overlay, and zooms the map to fit them; otherwise it does nothing.
 */
package velrato.android.app.cardio.ui;

import velrato.android.app.cardio.CardioApplication;
import velrato.android.app.cardio.ui.map.MapUtils;

import java.util.List;

class LoadRouteRunnable implements Runnable {
	final HistoryDetails	activity;

	LoadRouteRunnable(HistoryDetails activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		if (activity.workoutRecord.hasLongRoute) {
			List points = CardioApplication.database.getRoutePoints(activity.workoutRecord.id);
			activity.savedTraceOverlay.setPoints(points);
			MapUtils.zoomToFit(activity.mapController, points, true);
		}
	}
}
