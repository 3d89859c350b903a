/*
 * Animates the workout map to the tracking service's last known location, and does nothing while
 * no location is known.
 */
package velrato.android.app.cardio.ui;

import com.google.android.maps.GeoPoint;

import velrato.android.app.cardio.WorkoutTrackingService;

class CenterMapOnLocationRunnable implements Runnable {
	final WorkoutActivity activity;

	CenterMapOnLocationRunnable(WorkoutActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		if (WorkoutTrackingService.lastLocation != null) {
			// GeoPoint takes microdegrees, so 51.5 degrees becomes 51500000; the int cast
			// truncates toward zero.
			GeoPoint point = new GeoPoint(
				(int)(WorkoutTrackingService.lastLocation.getLatitude() * 1e6),
				(int)(WorkoutTrackingService.lastLocation.getLongitude() * 1e6));
			activity.mapController.animateTo(point);
		}
	}
}
