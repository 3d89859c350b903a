/*
 * Builds a loop route of the chosen distance around a start point off the main thread and draws it
 * on GenerateWorkoutRoute's map. RouteShapeGenerator supplies waypoints for that distance, and
 * each one is reverse-geocoded. The first address is repeated to close the loop, and
 * DirectionsFetcher returns the polyline, which is stored on the activity and decoded for drawing.
 * A null result leaves the map unchanged once the progress dialog closes.
 */
package velrato.android.app.cardio.ui.map;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.google.android.maps.GeoPoint;

import velrato.android.app.cardio.PolylineDecoder;
import velrato.android.app.cardio.R;
import velrato.android.app.cardio.route.DirectionsFetcher;
import velrato.android.app.cardio.route.RouteShapeGenerator;

import java.util.ArrayList;
import java.util.List;

class GenerateRouteTask extends AsyncTask
{
	final GenerateWorkoutRoute activity;
	private ProgressDialog progressDialog;

	GenerateRouteTask(GenerateWorkoutRoute activity)
	{
		this.activity = activity;
	}

	@Override protected Object doInBackground(Object[] params)
	{
		// params[0] is the start point the activity passed to execute.
		List<GeoPoint> waypoints = RouteShapeGenerator.buildShape(activity.distance, (GeoPoint)params[0]);
		List<String> addresses = new ArrayList<String>();
		for (GeoPoint point : waypoints)
			addresses.add(activity.lookupAddress(point));

		// Appending the first address again makes the route end at its start.
		addresses.add(addresses.get(0));
		if (addresses.size() < 2)
		{
			// empty route?
			return null;
		}

		DirectionsFetcher routeSolver = new DirectionsFetcher(addresses);
		if (routeSolver.isFailed())
			return null;

		// Done returns this string, so it is set only after directions succeeded.
		activity.encodedRoute = routeSolver.getPolyline();
		return PolylineDecoder.decodePolyline(activity.encodedRoute, null);
	}

	@Override protected void onPostExecute(Object result)
	{
		showRoute((List<GeoPoint>)result);
	}

	protected void showRoute(List<GeoPoint> points)
	{
		// The dialog is dismissed on both success and null, so it never stays open.
		progressDialog.dismiss();
		if (points != null)
		{
			activity.routeOverlay.clear();
			activity.routeOverlay.addPoints(points);
			activity.finishedButton.setEnabled(true);
			activity.mapView.invalidate();
			activity.showHelpText(R.string.generate_route_done_or_restart);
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
