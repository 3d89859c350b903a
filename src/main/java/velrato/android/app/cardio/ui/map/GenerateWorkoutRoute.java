/*
 * Generates a loop route of a distance passed in by intent, around a start point the user picks by
 * tapping or from the current location, and returns the encoded route. GeneratedRouteOverlay holds
 * the single start marker and enables Generate once a start is set. GenerateRouteTask fills
 * encodedRoute and the route overlay, which enables Done. Each resume rereads the distance and
 * resets the marker, route and buttons, so a start must be chosen again. Back cancels with no
 * result.
 */
package velrato.android.app.cardio.ui.map;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.Overlay;

import velrato.android.VelratoAppBase;
import velrato.android.app.cardio.R;
import velrato.android.app.cardio.WorkoutTrackingService;

import fenterix.android.common.ui.UiHelper;

import java.util.List;

public class GenerateWorkoutRoute extends MapActivityBase
{
	RouteOverlay routeOverlay;
	/**
	 * Distance from EXTRA_DISTANCE; the title uses the metric or imperial string according to the
	 * length preference.
	 */
	int distance;
	String encodedRoute;
	/**
	 * Start point for generation. The marker overlay writes it, and the Generate click passes it
	 * to the task.
	 */
	GeoPoint selectedPoint;
	private GeneratedRouteOverlay markerOverlay;

	@Override public void clickedDone(View v)
	{
		setResult(RESULT_OK, new Intent().putExtra("EXTRA_WORKOUT_ROUTE", encodedRoute));
		finish();
	}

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
		markerOverlay = new GeneratedRouteOverlay(this, pinDrawable);
		overlays.add(markerOverlay);
	}

	@Override
	public void clickedMyLocation(View v)
	{
		if (WorkoutTrackingService.lastLocation != null)
		{
			selectedPoint = new GeoPoint(
				(int)(WorkoutTrackingService.lastLocation.getLatitude() * 1e6),
				(int)(WorkoutTrackingService.lastLocation.getLongitude() * 1e6));
			mapView.getController().animateTo(selectedPoint);
			// setPoint stores the point here again, redraws the map and enables Generate.
			markerOverlay.setPoint(selectedPoint);
		}
	}

	@Override protected void onResume()
	{
		super.onResume();

		// Configure the distance selected from before
		Intent intent = getIntent();
		if (intent == null)
			finish();
		// A missing extra reads as 0, which finishes the activity.
		distance = intent.getIntExtra("EXTRA_DISTANCE", 0);
		if (distance == 0)
			finish();

		// Set up UI for this distance
		UiHelper.setViewText(this, R.id.title,
			getString(
				VelratoAppBase.prefs.isLengthUsesMetric() ? R.string.generate_route_title : R.string.generate_route_title_imp,
				distance));

		// Button only enabled when we have a workable route
		finishedButton.setEnabled(false);
		generateButton.setEnabled(false);
		selectedPoint = null;
		markerOverlay.clear();
		routeOverlay.clear();
		showHelpText(R.string.generate_route_select_start);
		// My location works only after the GPS service has reported a location.
		startGpsService();
	}

	@Override
	public void clickedGenerateRoute(View v)
	{
		new GenerateRouteTask(this).execute(selectedPoint);
	}

	@Override public void onBackPressed()
	{
		setResult(RESULT_CANCELED);
		finish();
	}
}
