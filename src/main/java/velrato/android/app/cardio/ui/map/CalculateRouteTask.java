/*
 * Turns the user's waypoints into a closed loop route off the main thread and draws it on
 * CreateWorkoutRoute's map. The background step reverse-geocodes each waypoint and appends the
 * first address again to close the loop. It then asks DirectionsFetcher for a route and decodes
 * the polyline; a null result means no route. The progress dialog opened in onPreExecute is
 * dismissed in showRoute on every outcome, and the encoded polyline stored on the activity is what
 * Done returns.
 */
package velrato.android.app.cardio.ui.map;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.google.android.maps.GeoPoint;

import velrato.android.app.cardio.CardioApplication;
import velrato.android.app.cardio.PolylineDecoder;
import velrato.android.app.cardio.R;
import velrato.android.app.cardio.route.DirectionsFetcher;

import fenterix.android.common.ui.UiHelper;

import java.util.ArrayList;
import java.util.List;

class CalculateRouteTask extends AsyncTask
{
	final CreateWorkoutRoute activity;
	private ProgressDialog progressDialog;
	private DirectionsFetcher routeSolver;

	CalculateRouteTask(CreateWorkoutRoute activity)
	{
		this.activity = activity;
	}

	@Override protected Object doInBackground(Object[] params)
	{
		List<String> addresses = new ArrayList<String>();
		// params[0] must be the GeoPoint list from WaypointOverlay.getWaypoints.
		for (GeoPoint point : (List<GeoPoint>)params[0])
			addresses.add(activity.lookupAddress(point));
		// With fewer than two addresses there is no route, so null is returned and the dialog just
		// closes.
		if (addresses.size() < 2)
			return null;

		// Repeating the start address ends the route where it began: A, B, C becomes A, B, C, A.
		addresses.add(addresses.get(0));

		routeSolver = new DirectionsFetcher(addresses);
		if (routeSolver.isFailed())
			return null;

		// Set from the background thread; onResume and every waypoint edit reset it to null.
		activity.encodedRoute = routeSolver.getPolyline();
		return PolylineDecoder.decodePolyline(activity.encodedRoute, null);
	}

	@Override protected void onPostExecute(Object result)
	{
		showRoute((List<GeoPoint>)result);
	}

	protected void showRoute(List<GeoPoint> points)
	{
		progressDialog.dismiss();
		if (points != null)
		{
			activity.routeOverlay.clear();
			activity.routeOverlay.addPoints(points);
			activity.finishedButton.setEnabled(true);
			activity.mapView.invalidate();
			UiHelper.setViewText(activity, R.id.title,
				activity.getString(
					R.string.create_route_title_distance,
					CardioApplication.formatDistance(activity, routeSolver.getDistance())));
			activity.updateButtons();
			activity.showHelpText(R.string.create_route_done_or_restart);
			MapUtils.zoomToFit(activity.mapView.getController(), points, true);
		}
	}

	@Override protected void onPreExecute()
	{
		progressDialog = ProgressDialog.show(
			activity,
			"",
			activity.getString(R.string.generate_route_calculating),
			true);
	}
}
