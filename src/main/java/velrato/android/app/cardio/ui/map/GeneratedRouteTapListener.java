/*
 * Converts a confirmed single tap on the map into a geographic point and makes it the route start
 * through the overlay.
 */
package velrato.android.app.cardio.ui.map;

import android.view.GestureDetector;
import android.view.MotionEvent;

import com.google.android.maps.GeoPoint;

class GeneratedRouteTapListener extends GestureDetector.SimpleOnGestureListener
{
	final GeneratedRouteOverlay overlay;
	final GenerateWorkoutRoute activity;

	GeneratedRouteTapListener(GeneratedRouteOverlay overlay, GenerateWorkoutRoute activity)
	{
		this.overlay = overlay;
		this.activity = activity;
	}

	@Override public boolean onSingleTapConfirmed(MotionEvent event)
	{
		// Move the start marker to the tapped point
		GeoPoint point = activity.mapView.getProjection().
			fromPixels((int)event.getX(), (int)event.getY());
		overlay.setPoint(point);

		return true;
	}
}
