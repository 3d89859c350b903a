/*
 * Checks whether the GPS location provider is off and lets the app send the user to the system
 * location settings. shouldPromptForGps decides and promptForGps acts.
 */
package fenterix.android.common.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;

/**
 * GPS helpers.
 */
public class LocationUtils {

    /**
     * @param activity
     *            The activity.
     * @return true while the GPS provider is turned off.
     */
    public static boolean shouldPromptForGps(final Activity activity) {
        final LocationManager locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        // Only the GPS provider counts; if network location is on but GPS is off, this still
        // returns true.
        return !locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /**
     * Open the system's location settings, where the user can turn GPS on.
     * 
     * @param activity
     *            The activity to start them from.
     */
    public static void promptForGps(final Activity activity) {
        activity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
    }
}
