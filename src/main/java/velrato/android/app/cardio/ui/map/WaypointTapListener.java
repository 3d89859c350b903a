package velrato.android.app.cardio.ui.map;

import android.view.GestureDetector;
import android.view.MotionEvent;

import com.google.android.maps.GeoPoint;

class WaypointTapListener extends GestureDetector.SimpleOnGestureListener
{
	final WaypointOverlay overlay;
	final CreateWorkoutRoute activity;

	WaypointTapListener(WaypointOverlay overlay, CreateWorkoutRoute activity)
	{
		this.overlay = overlay;
		this.activity = activity;
	}

	@Override public boolean onSingleTapConfirmed(MotionEvent event)
	{
		// selectedIndex comes from WaypointOverlay.onTap. -1 means the tap hit no waypoint.
		if (activity.selectedIndex != -1)
		{
			// tapped a waypoint: remove it, unless it's the start
			if (activity.selectedIndex != 0)
			{
				overlay.waypoints.remove(activity.selectedIndex);
				activity.encodedRoute = null;
				overlay.refresh();
				activity.mapView.invalidate();
				activity.updateButtons();
			}
			// Reset so the next tap is judged afresh, also after a tap on the start.
			activity.selectedIndex = -1;
		}
		else
		{
			// Tapped somewhere else: add a new waypoint
			GeoPoint point = activity.mapView.getProjection().
				fromPixels((int)event.getX(), (int)event.getY());
			overlay.addWaypoint(point);
		}

		return true;
	}
}
