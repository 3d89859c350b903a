/*
 * Lets the user build a loop route by placing waypoints on a map, then returns the encoded route
 * to the caller. WaypointOverlay and its tap listener edit the waypoint list; each edit clears
 * encodedRoute and calls updateButtons. CalculateRouteTask fills encodedRoute and the route
 * overlay. Back removes the last waypoint and leaves only once one waypoint or none remains. GPS
 * starts on resume, and the base class stops it on pause.
 */
package velrato.android.app.cardio.ui.map;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.Overlay;

import velrato.android.app.cardio.R;
import velrato.android.app.cardio.WorkoutTrackingService;

import fenterix.android.common.ui.UiHelper;

import java.util.List;

public class CreateWorkoutRoute extends MapActivityBase
{
	RouteOverlay routeOverlay;
	/**
	 * Index of the waypoint last hit by a tap, or -1. WaypointOverlay.onTap sets it, and the tap
	 * listener reads and resets it.
	 */
	int selectedIndex = -1;
	/**
	 * Non-null only after a successful route calculation; Done is enabled exactly while it is set.
	 */
	String encodedRoute;
	private WaypointOverlay waypointOverlay;
	private GeoPoint lastPoint;

	@Override protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		List<Overlay> overlays = mapView.getOverlays();
		Resources res = getResources();
		routeOverlay = new RouteOverlay(
			res.getColor(R.color.route_path_colour),
			res.getInteger(R.integer.route_path_width),
			res.getInteger(R.integer.route_path_alpha));
		overlays.add(routeOverlay);
		// The red pin from the base class marks the start, and the blue pin marks every other
		// waypoint.
		waypointOverlay = new WaypointOverlay(this, pinDrawable, getResources().getDrawable(R.drawable.pin_blue));
		overlays.add(waypointOverlay);

		// adjust UI
		UiHelper.setViewText(this, R.id.title, R.string.create_route_title);
	}

	@Override
	public void clickedMyLocation(View v)
	{
		if (WorkoutTrackingService.lastLocation != null)
		{
			lastPoint = new GeoPoint(
				(int)(WorkoutTrackingService.lastLocation.getLatitude() * 1e6),
				(int)(WorkoutTrackingService.lastLocation.getLongitude() * 1e6));
			mapView.getController().animateTo(lastPoint);
			// Replaces the existing start waypoint, or adds one if the list is empty; nothing
			// happens while no location is known.
			waypointOverlay.setStartPoint(lastPoint);
		}
	}

	@Override
	public void clickedDone(View v)
	{
		// The caller receives the polyline under EXTRA_WORKOUT_ROUTE.
		setResult(RESULT_OK, new Intent().putExtra("EXTRA_WORKOUT_ROUTE", encodedRoute));
		finish();
	}

	@Override
	public void clickedGenerateRoute(View v)
	{
		// The task reverse-geocodes each point of this snapshot of the waypoint list.
		new CalculateRouteTask(this).execute(waypointOverlay.getWaypoints());
	}

	@Override
	public void onBackPressed()
	{
		// Remove a waypoint, unless we're down to one, in which case go back
		if (waypointOverlay.size() > 1)
			waypointOverlay.removeLastWaypoint();
		else
		{
			setResult(RESULT_CANCELED);
			stopGpsService();
			finish();
		}
	}

	@Override protected void onResume()
	{
		super.onResume();

		// Any route calculated before the pause is dropped, so Done starts disabled.
		encodedRoute = null;

		// Adjust button visibility
		updateButtons();
		startGpsService();
	}

	void updateButtons()
	{
		// Done only enabled when a "good" route has been generated, which is when we have an encoded route
		finishedButton.setEnabled(encodedRoute != null);
		int size = waypointOverlay.size();
		// Generating needs at least three waypoints, the start plus two more; with two, the
		// add-waypoints prompt shows.
		if (size > 2)
		{
			generateButton.setEnabled(true);
			showHelpText(R.string.create_route_generate);
		}
		else
		{
			generateButton.setEnabled(false);
			if (size == 0)
				showHelpText(R.string.create_route_select_start);
			else
				showHelpText(R.string.create_route_add_waypoints);
		}
	}
}
