/*
 * Looks up the running app's own package info to read its version name.
 */
package fenterix.android.common.util;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Reads the app's own version from its package.
 */
public class AppVersion {

    /**
     * @param context
     *            The context.
     * @return The package's version name, or null if it has none or cannot be read.
     */
    public static String getVersionName(final Context context) {
        try {
            // Flags 0 asks for no extra package details. The checked NameNotFoundException is
            // turned into null rather than passed on.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
