/*
 * Map overlay holding at most one marker, the start point for route generation. Taps reach
 * GeneratedRouteTapListener through a gesture detector, and the listener calls setPoint. setPoint
 * stores the point on the activity, redraws the map and enables Generate. populate is called after
 * every change to the marker so the overlay rereads size and createItem.
 */
package velrato.android.app.cardio.ui.map;

import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;

import velrato.android.app.cardio.R;

class GeneratedRouteOverlay extends ItemizedOverlay
{
	final GenerateWorkoutRoute activity;
	private OverlayItem marker;
	private GestureDetector gestureDetector;

	public GeneratedRouteOverlay(GenerateWorkoutRoute activity, Drawable marker)
	{
		super(ItemizedOverlay.boundCenter(marker));
		this.activity = activity;
		// Calling populate with no marker yet gives an empty overlay that is ready to draw.
		populate();
		gestureDetector = new GestureDetector(new GeneratedRouteTapListener(this, activity));
	}

	public void setPoint(GeoPoint selectedPoint)
	{
		this.activity.selectedPoint = selectedPoint;
		marker = new OverlayItem(activity.selectedPoint, null, null);
		populate();
		activity.mapView.invalidate();
		activity.generateButton.setEnabled(true);
		activity.showHelpText(R.string.generate_route_generate_or_select);
	}

	@Override
	protected OverlayItem createItem(int i)
	{
		return marker;
	}

	@Override public int size()
	{
		// Reporting 0 or 1 means createItem is asked only for index 0, and only while a marker
		// exists.
		return marker == null ? 0 : 1;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event, MapView mapView)
	{
		return gestureDetector.onTouchEvent(event);
	}

	public void clear()
	{
		// Only the marker is cleared; the activity's selectedPoint is reset separately in
		// onResume.
		marker = null;
		populate();
	}
}
