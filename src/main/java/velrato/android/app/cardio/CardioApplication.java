/*
 * Application base for the cardio apps. On startup it opens the workout database, sets up the
 * asset loader, fills a static map of activity types from resource arrays and builds the API
 * client with test or live settings. Static helpers then convert meters and meters per second to
 * the user's metric or imperial units, format distances and speeds through string resources, and
 * estimate calories from MET values and body weight. They also arm or cancel a repeating sync
 * timer kept on the application instance. The helpers read the shared preferences and the type
 * map, so they rely on onCreate having run first.
 */
package velrato.android.app.cardio;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;

import velrato.android.ApiClient;
import velrato.android.AssetLoader;
import velrato.android.VelratoAppBase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;

import fenterix.android.common.util.Logger;

/**
 * Base application class for the cardio apps.<br>
 */
public abstract class CardioApplication extends VelratoAppBase {
    private Timer syncTimer;
    /**
     * Keyed by activity definition id and filled in onCreate; lookups for ids not present return
     * null, NaN or false.
     */
    public static Map<Integer, ActivityType> activityTypes = new HashMap<Integer, ActivityType>();
    public static CardioDatabaseHelper database;
    public AssetLoader assetLoader;

    public CardioApplication() {
        super("CardioApp.prefs", "PREFS_KEY_PLACEHOLDER");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        database = new CardioDatabaseHelper(getApplicationContext());
        assetLoader = new AssetLoader(this, getString(R.string.activity_icon_url), getString(R.string.activity_thumbnail_url),
                getString(R.string.activity_still_url), getString(R.string.activity_video_url), getString(R.string.profile_picture_url));
        loadActivityTypes();
        apiClient = new ApiClient(instance, R.string.vitalence_api_url, getApiHost(), getString((isTestMode() ? R.string.vitalence_apikey_test
                : R.string.vitalence_apikey_live)));

        // Basic credentials are set only when the stored auth type asks for them.
        if ("authtype.basicauth".equals(prefs.getAuthType())) {
            apiClient.setBasicCredentials(prefs.getEmail(), prefs.getPassword());
        }
    }

    public static void armSyncTimer() {
        // Syncing counts as enabled when the flag is missing. Cancelling first leaves a single
        // timer, which checks after 3 s and then every 30 s.
        if (prefs.getOrPutBoolean("sync.enabled", true)) {
            Logger.debug("CardioApp", "armSyncTimer: check every 30 seconds.");
            cancelSyncTimer();
            ((CardioApplication) instance).syncTimer = new Timer();
            ((CardioApplication) instance).syncTimer.schedule(new AutoSyncTask(), 3000L, 30000L);
        }
    }

    public static long caloriesBurned(double met, double durSec) {
        // kcal = weight in kg × MET × hours; e.g. 75 kg, MET 8 and 1800 s give 300. The result is
        // capped at 5000, and a NaN MET rounds to 0.
        long cal = Math.round(CardioApplication.getUserWeight() * met * durSec / 3600);
        return Math.min(cal, 5000);
    }

    public static void cancelSyncTimer() {
        if (((CardioApplication) instance).syncTimer != null) {
            Logger.debug("CardioApp", "cancelSyncTimer: ");
            ((CardioApplication) instance).syncTimer.cancel();
            ((CardioApplication) instance).syncTimer = null;
        }
    }

    public static double toDistanceUnit(double value) {
        // Meters become kilometers or miles according to the length preference; e.g. 5000 m gives
        // 5.0 km or about 3.11 mi.
        return prefs.isLengthUsesMetric() ? value / 1000.0 : value / 1609.0;
    }

    /**
     * e.g. 2.5 m/s gives 9 km/h or about 5.59 mph.
     */
    public static double toSpeedUnit(double value, boolean metric) {
        // m/s needs to be converted to km/h or mph
        return metric ? value * 3.6 : value * 2.23693629;
    }

    public static String formatDistance(Context ctx, long meters) {
        return formatDistance(ctx, meters, true);
    }

    public static String formatDistance(Context ctx, long meters, boolean showUnit) {
        if (CardioApplication.prefs.isLengthUsesMetric()) {
            // Metric switches to kilometers at 1000 m (1500 gives 1.5) and shows meters below
            // that.
            if (meters >= 1000) {
                return ctx.getString(showUnit ? R.string.workout_current_distance_large : R.string.workout_current_distance_large_nounit,
                        (meters / 1000.0f));
            }
            else {
                return ctx.getString(showUnit ? R.string.workout_current_distance_small : R.string.workout_current_distance_small_nounit,
                        (float) meters);
            }
        }
        else {
            // Imperial switches to miles at 1609 m, the divisor toDistanceUnit uses; below that,
            // meters become feet, e.g. 1000 m gives about 3280.8.
            if (meters >= 1609) {
                return ctx.getString(
                                showUnit ? R.string.workout_current_distance_large_imp : R.string.workout_current_distance_large_imp_nounit,
                                CardioApplication.toDistanceUnit(meters));
            }
            else {
                return ctx.getString(showUnit ? R.string.workout_current_distance_small_imp : R.string.workout_current_distance_small_imp_nounit,
                        (meters / 0.3048f));
            }
        }
    }

    public static String formatSpeed(Context ctx, double speed, boolean showUnit) {
        boolean metric = CardioApplication.prefs.isLengthUsesMetric();
        return metric ? ctx.getString(showUnit ? R.string.workout_speed : R.string.workout_speed_nounit, toSpeedUnit(speed, metric))
                : ctx.getString(showUnit ? R.string.workout_speed_imp : R.string.workout_speed_imp_nounit, toSpeedUnit(speed, metric));

    }

    public static Drawable getActivityIcon(int defId) {
        return activityTypes.containsKey(defId) ? activityTypes.get(defId).icon : null;
    }

    public static String getActivityName(int defId) {
        return activityTypes.containsKey(defId) ? activityTypes.get(defId).name : null;
    }

    public static List<ActivityType> getActivityTypes() {
        // Sorts a copy by position, so the list follows the resource array order.
        List<ActivityType> actTypes = new ArrayList<ActivityType>(activityTypes.values());
        Collections.sort(actTypes);
        return actTypes;
    }

    public static String getLargeDistanceUnit(Context ctx) {
        return CardioApplication.prefs.isLengthUsesMetric() ? ctx.getString(R.string.distance_large_unit) : ctx
                .getString(R.string.distance_large_unit_imp);
    }

    /**
     * Uses the same thresholds as formatDistance, so the unit matches the formatted number.
     */
    public static String getDistanceUnit(Context ctx, long meters) {
        if (CardioApplication.prefs.isLengthUsesMetric()) {
            return meters >= 1000 ? ctx.getString(R.string.distance_large_unit) : ctx.getString(R.string.distance_small_unit);
        }
        else {
            return meters >= 1609 ? ctx.getString(R.string.distance_large_unit_imp) : ctx.getString(R.string.distance_small_unit_imp);
        }
    }

    public static double getActivityMet(int defId, double speed) {
        double met;
        if (defId == 511) { // speed-dependent MET formula
            double speedKm = speed * 3.6;
            // e.g. 2.5 m/s is 9 km/h, which gives a MET of about 9.54.
            met = speedKm * 0.964286 + 0.857143;
        }
        else if (defId == 512) { // speed-dependent MET formula
            double speedKm = speed * 3.6;
            // Quadratic in km/h; at 9 km/h it gives about 3.96.
            met = speedKm * (0.0156667 * speedKm) + (3.91539 - 0.136309 * speedKm);
        }
        else {
            // Other ids use the fixed MET loaded from resources, or NaN when the id is unknown.
            met = activityTypes.containsKey(defId) ? activityTypes.get(defId).met : Double.NaN;
        }

        return met;
    }

    public static String getSpeedUnit(Context ctx) {
        return ctx.getString(CardioApplication.prefs.isLengthUsesMetric() ? R.string.workout_speed_unit : R.string.workout_speed_unit_imp);
    }

    public static float getUserWeight() {
        // Falls back to 75 when the profile stores no weight.
        return prefs.contains("profile.weight") ? prefs.getWeight() : 75;
    }

    public static boolean isGpsActivity(int defId) {
        return activityTypes.containsKey(defId) && activityTypes.get(defId).gpsEnabled;
    }

    @Override
    public String getApiHost() {
        return getString(isTestMode() ? R.string.hostname_test : R.string.hostname_live);
    }

    /**
     * The resource arrays are parallel: index i gives one type's id, MET text, name and icon, and
     * i becomes its sort position. A MET entry that is not a number makes parseDouble throw during
     * startup.
     */
    private void loadActivityTypes() {
        Resources resources = getResources();
        int defIds[] = resources.getIntArray(R.array.activity_def_ids);
        String METValues[] = resources.getStringArray(R.array.activity_MET_values);
        String names[] = resources.getStringArray(R.array.activity_names);
        TypedArray icons = resources.obtainTypedArray(R.array.activity_icons);

        String nonGpsActs = resources.getString(R.string.activity_non_gps); // ids are separated by commas

        for (int i = 0; i < defIds.length; i++) {
            int defId = defIds[i];
            // A type records GPS unless the non-GPS text contains its id followed by a comma. A
            // repeated id replaces the earlier entry.
            activityTypes.put(defId,
                    new ActivityType(i, defId, names[i], icons.getDrawable(i), Double.parseDouble(METValues[i]), !nonGpsActs.contains(defId + ",")));
        }
        // Recycled only after every icon drawable has been read.
        icons.recycle();
    }
}
