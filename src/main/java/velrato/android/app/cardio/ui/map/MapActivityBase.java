/*
 * Shared base for the route-building map screens. It sets up the map layout, controller, buttons,
 * pin drawable and help text, and declares the click handlers that subclasses supply. onResume
 * arms the sync timer; onPause cancels it and stops the GPS service that subclasses start.
 * lookupAddress reverse-geocodes a point into its first address line with plus signs in place of
 * spaces, which is the form the route tasks hand to DirectionsFetcher.
 */
package velrato.android.app.cardio.ui.map;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;

import velrato.android.TrackedMapActivity;
import velrato.android.app.cardio.CardioApplication;
import velrato.android.app.cardio.R;
import velrato.android.app.cardio.route.AddressLookup;

import java.util.List;

public abstract class MapActivityBase extends TrackedMapActivity
{
	protected MapView mapView;
	protected MapController mapController;
	protected Drawable pinDrawable;
	protected Button generateButton;
	protected Button finishedButton;
	private TextView helpText;

	/**
	 * MapActivity requires this answer; false reports that no route information is being
	 * displayed.
	 */
	protected boolean isRouteDisplayed()
	{
		return false;
	}

	@Override protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// The layout must contain the map_prod stub, the finished and generate buttons, and the
		// helptext view.
		setContentView(R.layout.configure_workout_map);

		ViewStub stub = (ViewStub)findViewById(R.id.map_prod);
		// Inflating the stub replaces it with the MapView, so mapView is set once onCreate
		// returns.
		mapView = (MapView)stub.inflate();

		mapController = mapView.getController();
		// Every screen opens at zoom level 17, until a route task's zoomToFit changes it.
		mapController.setZoom(17);
		finishedButton = (Button)findViewById(R.id.button_finished_route);
		generateButton = (Button)findViewById(R.id.button_generate_route);
		pinDrawable = getResources().getDrawable(R.drawable.pin_red);
		helpText = (TextView)findViewById(R.id.helptext);
	}

	@Override protected void onResume()
	{
		super.onResume();

		CardioApplication.armSyncTimer();
	}

	@Override protected void onPause()
	{
		super.onPause();

		CardioApplication.cancelSyncTimer();

		// GPS stops whenever the screen leaves the foreground; subclasses start it again in
		// onResume.
		stopGpsService();
	}

	protected void showHelpText(int promptId)
	{
		helpText.setText(promptId);
	}

	protected void startGpsService()
	{
		startService(new Intent("velrato.cardio.START_GPS"));
	}

	protected void stopGpsService()
	{
		stopService(new Intent("velrato.cardio.STOP_GPS"));
	}

	public abstract void clickedDone(View v);

	public abstract void clickedGenerateRoute(View v);

	public abstract void clickedMyLocation(View v);

	public String lookupAddress(GeoPoint point)
	{
		// Microdegrees are converted back to degrees, so 51500000 becomes 51.5; up to three
		// results are requested, and only the first is used.
		List<Address> addresses = AddressLookup.findAddresses(
			point.getLatitudeE6() / 1e6,
			point.getLongitudeE6() / 1e6,
			3);
		if (addresses.size() > 0)
		{
			String detailAddress = "";
			String locatedSpace = addresses.get(0).getAddressLine(0) + "\n";
			detailAddress += locatedSpace;
			locatedSpace = addresses.get(0).getLocality() + "\n";
			detailAddress += locatedSpace;

			String addressLine = addresses.get(0).getAddressLine(0);
			// A line such as Main Street 5 becomes Main+Street+5.
			while (addressLine.contains(" "))
				addressLine = addressLine.replace(" ", "+");
			return addressLine;
		}
		else
		{
			// A toast needs a Looper thread, so it is shown from the main thread.
			runOnUiThread(new Runnable()
			{
				@Override public void run()
				{
					Toast.makeText(MapActivityBase.this, getString(R.string.error_address), Toast.LENGTH_LONG).show();
				}
			});
			// When no address is found, the caller gets an empty string in place of this
			// waypoint's address.
			return "";
		}
	}
}
