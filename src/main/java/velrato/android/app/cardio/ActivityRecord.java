/*
 * Holds one cardio activity as read from or written to the Activity table. It turns into a
 * content-values row or a request payload. The cursor constructor also fills name and calories
 * through CardioApplication lookups. Times are held in milliseconds, and toRequestParams converts
 * them to seconds.
 */
package velrato.android.app.cardio;

import android.content.ContentValues;
import android.database.Cursor;

import velrato.android.VelratoAppBase;
import fenterix.android.common.net.JsonUtils;
import fenterix.android.common.util.DateHelper;
import fenterix.android.common.util.SqliteUtils;

/**
 * In-memory Activity row. name, calories, routeName and hasLongRoute are filled in by readers and
 * never written back as columns.
 */
public class ActivityRecord {

    /**
     * toContentValues never puts id or activityInstId; both are only read from the cursor.
     */
    public long id;             // local database identifier
    public long activityInstId; // activity instance id from server
    public int  activityDefId;
    public int  workoutType;
    public long date;
    public long duration;
    public double distance;
    public double avSpeed;
    public long kcal;
    public long routeId;

    /**
     * Read from the modified column and sent as timestamp_edit in seconds.
     */
    public long   editTimestamp;

    public String name;
    public String routeName;
    public double calories; // derived from activity definition and avg speed
    public boolean hasLongRoute;

    /**
     * Index SQL run by CardioDatabaseHelper.onCreate.
     */
    static String instIdIndexSql = "create index Activity_activity_inst_id_idx on Activity (activity_inst_id);";
    static String dateIndexSql = "create index Activity_date_idx on Activity (date);";

    /**
     * Only positive values are put. On update, zero fields leave their columns unchanged; on
     * insert they stay null. activity_def_id and workouttype are not null, so an insert needs both
     * positive.
     */
    public ContentValues toContentValues() {
        // Example: a record with activityDefId 3, workoutType 1 and distance 0 yields only
        // activity_def_id and workouttype, so an update leaves the stored distance as it is.
        ContentValues values = new ContentValues();
        if (activityDefId > 0) {values.put("activity_def_id", activityDefId);}
        if (workoutType > 0) {values.put("workouttype", workoutType);}
        if (date > 0) {values.put("date", date);}
        if (duration > 0) {values.put("duration", duration);}
        if (distance > 0) {values.put("distance", distance);}
        if (kcal > 0) {values.put("kcal", kcal);}
        if (avSpeed > 0) {values.put("av_speed", avSpeed);}
        if (routeId > 0) {values.put("route_id", routeId);}
        return values;
    }

    public ActivityRecord() { }

    /**
     * Leaves date, duration and the other numbers at 0 and the calories field unset; getCalories
     * computes that value on demand.
     */
    public ActivityRecord(int defId, int workoutType, String name, String routeName) {
        this.activityDefId = defId;
        this.workoutType = workoutType;
        this.name = name;
        this.routeName = routeName;
    }

    public double getCalories() {
        // Computed on each call from activityDefId and avSpeed, so it follows later changes to
        // avSpeed, unlike the calories field set once in the cursor constructor.
        return CardioApplication.getActivityMet(activityDefId, avSpeed);
    }

    /**
     * The cursor must carry every column read here; name and calories are derived from
     * activityDefId.
     */
    public ActivityRecord(Cursor cursor) {
        id = SqliteUtils.getInt(cursor, "_id");
        activityInstId = SqliteUtils.getInt(cursor, "activity_inst_id");
        activityDefId = SqliteUtils.getInt(cursor, "activity_def_id");
        workoutType = SqliteUtils.getInt(cursor, "workouttype");
        date = SqliteUtils.getLong(cursor, "date");
        duration = SqliteUtils.getLong(cursor, "duration");
        distance = SqliteUtils.getDouble(cursor, "distance");
        kcal = SqliteUtils.getLong(cursor, "kcal");
        avSpeed = SqliteUtils.getDouble(cursor, "av_speed");
        routeId = SqliteUtils.getLong(cursor, "route_id");
        editTimestamp = SqliteUtils.getLong(cursor, "modified");
        // calories and name come from CardioApplication lookups on activityDefId, not from
        // columns, while routeName and hasLongRoute keep their defaults.
        calories = CardioApplication.getActivityMet(activityDefId, avSpeed);
        name = CardioApplication.getActivityName(activityDefId);
    }

    /**
     * Timestamp example: a day starting at 1,000,000,000,000 ms gives (1,000,000,000,000 +
     * 43,200,000) / 1000 = 1,000,043,200 s. done is always 1.
     */
    public String toRequestParams(StringBuilder sb) {
        sb.setLength(0);
        // Integer division truncates: an editTimestamp of 1,500,999 ms becomes 1,500 s. distance
        // and avSpeed go through CardioApplication's unit conversions, with speed using the metric
        // setting from prefs.
        return JsonUtils.newBuilder()
                .put("act_id", activityDefId)
                .put("act_inst_id", activityInstId)
                .put("timestamp", (DateHelper.startOfDay(date) + 43200000L) / 1000L) // noon of the activity's day, in seconds
                .put("timestamp_edit", editTimestamp / 1000L)
                .put("done", 1L)
                .put("kcal", kcal)
                .put("duration", duration)
                .put("distance", CardioApplication.toDistanceUnit(distance))
                .put("speed", CardioApplication.toSpeedUnit(avSpeed, VelratoAppBase.prefs.isLengthUsesMetric()))
                .build();
    }
}
