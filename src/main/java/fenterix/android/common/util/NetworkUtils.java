/*
 * Checks whether any installed activity answers the wireless settings intent, so a caller can hide
 * the option before ActivityUtils would start it.
 */
package fenterix.android.common.util;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

/**
 * Network helpers.
 */
public class NetworkUtils {

    /**
     * @param context
     *            The context.
     * @return true if an activity handles the system's wireless and network settings (see
     *         {@link ActivityUtils#openNetworkSettings(android.app.Activity)}).
     */
    public static boolean canOpenNetworkSettings(final Context context) {
        return context.getPackageManager().resolveActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS), 0) != null;
    }
}
