/*
 * Starts the system wireless settings screen from an activity; callers pair it with
 * NetworkUtils.canOpenNetworkSettings.
 */
package fenterix.android.common.util;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;

/**
 * Opens system screens from an activity.
 */
public class ActivityUtils {

    /**
     * Open the system's wireless and network settings (check with
     * {@link NetworkUtils#canOpenNetworkSettings(android.content.Context)} first).
     * 
     * @param activity
     *            The activity to start them from.
     */
    public static void openNetworkSettings(final Activity activity) {
        // startActivity throws ActivityNotFoundException when no activity handles this intent,
        // which is why the check comes first.
        activity.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
    }
}
