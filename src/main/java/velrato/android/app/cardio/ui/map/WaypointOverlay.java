/*
 * Holds the ordered waypoints of a user-built route as map items, with the first drawn in the
 * start marker and the rest in the default marker. Each change to the list goes through refresh,
 * which clears focus and calls populate. Each change also clears encodedRoute on the activity and
 * runs updateButtons, so Done and Generate match the list. Touches go to WaypointTapListener,
 * which relies on onTap having stored the hit index in activity.selectedIndex before the single
 * tap is confirmed.
 */
package velrato.android.app.cardio.ui.map;

import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;

import java.util.ArrayList;
import java.util.List;

class WaypointOverlay extends ItemizedOverlay
{
	final CreateWorkoutRoute activity;
	/**
	 * Package-visible so the tap listener can remove items directly; index 0 is always the start.
	 */
	List<OverlayItem> waypoints = new ArrayList<OverlayItem>();
	private Drawable startMarker;
	private GestureDetector gestureDetector;

	public WaypointOverlay(CreateWorkoutRoute activity, Drawable startMarker, Drawable defaultMarker)
	{
		super(boundCenter(defaultMarker));
		this.activity = activity;
		this.startMarker = boundCenter(startMarker);
		refresh();
		gestureDetector = new GestureDetector(new WaypointTapListener(this, activity));
	}

	@Override public OverlayItem nextFocus(boolean forward)
	{
		// Returning null keeps focus from moving between waypoints.
		return null;
	}

	final void addWaypoint(GeoPoint point)
	{
		appendItem(point);
		refresh();
		activity.mapView.invalidate();
		activity.encodedRoute = null;
		activity.updateButtons();
	}

	private void appendItem(GeoPoint point)
	{
		// The start marker is chosen only when the list is empty, so the third waypoint added, for
		// example, uses the default pin.
		OverlayItem item = createOverlayItem(point, waypoints.size() == 0);
		waypoints.add(item);
	}

	@Override
	protected boolean onTap(int i)
	{
		// remember which of the item got tapped
		activity.selectedIndex = i;
		// Returning true marks the tap as handled; the confirmed single tap that follows then
		// removes this item unless it is the start.
		return true;
	}

	final void refresh()
	{
		// Focus is cleared before populate so that no index from the old list stays focused.
		setLastFocusedIndex(-1);
		populate();
	}

	private OverlayItem createOverlayItem(GeoPoint point, boolean isStart)
	{
		OverlayItem item = new OverlayItem(point, null, null);
		if (isStart)
			item.setMarker(startMarker);
		return item;
	}

	@Override
	protected OverlayItem createItem(int i)
	{
		return waypoints.get(i);
	}

	@Override
	public int size()
	{
		return waypoints.size();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event, MapView mapView)
	{
		// Let the gesture detector deal with it
		return gestureDetector.onTouchEvent(event);
	}

	public void removeLastWaypoint()
	{
		if (waypoints.size() > 0)
		{
			waypoints.remove(waypoints.size() - 1);
			refresh();
			activity.mapView.invalidate();
			// Any removed point invalidates the calculated route.
			activity.encodedRoute = null;
			activity.updateButtons();
		}
	}

	public void setStartPoint(GeoPoint startPoint)
	{
		// Replacing the first item rather than inserting keeps a single start; on an empty list
		// the point becomes the first waypoint.
		if (waypoints.size() > 0)
			waypoints.remove(0);
		waypoints.add(0, createOverlayItem(startPoint, true));
		refresh();
		// A moved start invalidates the calculated route.
		activity.encodedRoute = null;
		activity.updateButtons();
	}

	public List getWaypoints()
	{
		// Copies the positions into a new list, so the background task does not iterate the live
		// item list.
		List<GeoPoint> points = new ArrayList<GeoPoint>();
		for (OverlayItem item : waypoints)
			points.add(item.getPoint());
		return points;
	}
}
