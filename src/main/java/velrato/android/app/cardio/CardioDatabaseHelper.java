/*
 * Stores workout activities, their GPS trace points and saved routes in a local SQLite database,
 * and tracks which activities still need syncing with a server. Activity rows carry a local _id,
 * an optional server-side activity_inst_id, and dirty, deleted and completed flags. The sync
 * methods select rows by those flags, and the mark and set methods clear the flags once the server
 * has the data. saveActivity creates a row (plus a Route row when a polyline is given),
 * insertTracePoint adds location fixes under that row's id, and finishActivity marks the row
 * completed. Reads return mapped ActivityRecords, id lists, totals, or open Cursors that the
 * caller must close.
 */
package velrato.android.app.cardio;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.location.Location;

import com.google.android.maps.GeoPoint;

import velrato.android.VelratoAppBase;
import fenterix.android.common.util.DateHelper;
import fenterix.android.common.util.Logger;
import fenterix.android.common.util.SqliteUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CardioDatabaseHelper extends SQLiteOpenHelper {

    /**
     * Reused by every insertTracePoint call instead of building a new map for each fix; it is
     * created the first time it is needed.
     */
    private ContentValues locationValues;

    public CardioDatabaseHelper(Context context) {
        // SQLiteOpenHelper compares version 4 with the stored schema version to decide whether
        // onCreate or onUpgrade runs.
        super(context, "CardioApp.db", null, 4);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The Activity table is created inline, while its indexes and the Trace and Route tables
        // come from SQL held in ActivityRecord, TraceTable and RouteTable, so column names used in
        // queries here must match those definitions.
        SqliteUtils.execAll(db,
            "create table Activity (_id integer primary key autoincrement,activity_inst_id integer,activity_def_id integer not null,workouttype integer not null,date integer not null,duration integer,distance real,av_speed real,kcal integer,route_id integer,completed integer,modified integer,dirty integer,deleted integer);",
            ActivityRecord.instIdIndexSql,
            ActivityRecord.dateIndexSql);
        SqliteUtils.execAll(db,
            TraceTable.createTableSql,
            TraceTable.actRecIdIndexSql,
            TraceTable.timestampIndexSql);
        SqliteUtils.execAll(db,
            RouteTable.createTableSql,
            RouteTable.routeIdIndexSql,
            RouteTable.lastUsedIndexSql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Logger.warn("CardioAppDatabase", "onUpgrade: Upgrading from version " + oldVersion + " to " + newVersion);
        // Upgrades run one step per version, in order. From 2 to 4, the loop runs for version 3
        // (adds the completed column) and then version 4 (marks rows dirty). A target version with
        // no case only logs a warning.
        if (newVersion > oldVersion) {
            db.beginTransaction();
            for (int step = oldVersion; step < newVersion; step++) {
                int version = step + 1;
                Logger.info("CardioAppDatabase", "onUpgrade: upgrading database from version " + oldVersion + " to version " + version);
                switch (version) {
                case 3:
                    db.execSQL("alter table Activity add column completed integer");
                    break;
                case 4:
                    // mark all activities dirty
                    ContentValues values = new ContentValues();
                    values.put("dirty", 1);
                    // With every row dirty, needsSync reports true whenever the table holds any
                    // row.
                    db.update("Activity", values, null, null);
                    break;
                default:
                    Logger.warn("CardioAppDatabase", "onUpgrade: hit default branch!");
                    break;
                }
            }
            db.setTransactionSuccessful();
            db.endTransaction();
        }
        else {
            // Otherwise the tables are dropped and rebuilt by onCreate, and stored activities and
            // traces are lost.
            dropTables(db);
            onCreate(db);
        }
    }

    private void dropTables(SQLiteDatabase db) {
        db.execSQL("drop table if exists Activity");
        db.execSQL("drop table if exists " + TraceTable.tableName);
    }

    /**
     * Saves the polyline as a new Route row, named with the current time and stamped as just used.
     * Returns the new row id, or -1 if the insert fails, and saveActivity stores that as the
     * activity's routeId.
     */
    private long insertRoute(SQLiteDatabase db, String polyline) {
        ContentValues values = new ContentValues();
        values.put(RouteTable.nameColumn, "Route @ " + new Date());
        values.put(RouteTable.polylineColumn, polyline);
        values.put(RouteTable.lastUsedColumn, System.currentTimeMillis());
        return db.insert(RouteTable.tableName, null, values);
    }


    /**
     * Adds one location fix to the Trace table under the given Activity _id and returns the new
     * trace row id, or -1 if the insert fails.
     */
    public long insertTracePoint(long activityId, Location location) {
        if (locationValues == null) {
            locationValues = new ContentValues();
        }
        // Cleared so a value that this location lacks is not kept from the last one.
        locationValues.clear();
        locationValues.put(TraceTable.actRecIdColumn, activityId);
        locationValues.put(TraceTable.timestampColumn, location.getTime());
        // Coordinates are scaled to microdegrees, so latitude 52.5 becomes 52500000.0, the units
        // getRoutePoints later reads into GeoPoint.
        locationValues.put(TraceTable.latColumn, location.getLatitude() * 1e6);
        locationValues.put(TraceTable.lonColumn, location.getLongitude() * 1e6);
        // Optional readings are written only when the fix reports them, and those columns stay
        // null otherwise.
        if (location.hasAltitude()) {
            locationValues.put(TraceTable.altitudeColumn, location.getAltitude());
        }
        if (location.hasBearing()) {
            locationValues.put(TraceTable.bearingColumn, location.getBearing());
        }
        if (location.hasAccuracy()) {
            locationValues.put(TraceTable.accuracyColumn, location.getAccuracy());
        }
        if (location.hasSpeed()) {
            locationValues.put(TraceTable.speedColumn, location.getSpeed());
        }

        return getWritableDatabase().insert(TraceTable.tableName, null, locationValues);
    }

    // looks up the local id that belongs to the server's activity instance id
    public void deleteByActivityInstanceId(long activityInstanceId) {
        String sql = "select _id from Activity where activity_inst_id=?";
        // The local id found here is passed to deleteActivity, which removes both the row and its
        // trace points.
        long localId = SqliteUtils.longForQuery(getReadableDatabase(), sql, new String[] {"" + activityInstanceId});
        deleteActivity(localId);
    }

    /**
     * Removes the activity row and all of its trace points in one transaction, by local _id.
     * Unlike markActivityDeleted, it leaves nothing for needsSync to find.
     */
    public void deleteActivity(long localId) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        db.delete("Activity", "_id=" + localId, null);
        db.delete(TraceTable.tableName, TraceTable.actRecIdColumn + "=" + localId, null);
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * Deletes every Activity row regardless of its sync flags, then resets the app's stored
     * last-sync record for Activity.
     */
    public void deleteAllActivities() {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        db.delete("Activity", null, null);
        db.setTransactionSuccessful();
        db.endTransaction();
        VelratoAppBase.instance.clearLastSync("Activity");
    }

    /**
     * Uses the same pattern for routes: deletes all Route rows, then resets the Route last-sync
     * record on the shared app instance.
     */
    public void deleteAllRoutes() {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        db.delete(RouteTable.tableName, null, null);
        db.setTransactionSuccessful();
        db.endTransaction();
        VelratoAppBase.instance.clearLastSync(RouteTable.tableName);
    }

    /**
     * Returns the server activity_inst_id values of rows flagged deleted. These are the rows
     * markActivityDeleted only flagged because they were already linked to a server instance.
     */
    public List getDeletedActivityInstanceIds() {
        SQLiteDatabase db = getReadableDatabase();
        List activityInstanceIds = new ArrayList();
        String query = "deleted=1 and activity_inst_id is not null";
        Cursor c = db.query("Activity", new String[] {"activity_inst_id"}, query, null, null, null, null);
        while (c.moveToNext()) {
             activityInstanceIds.add(c.getLong(0));
        }
        c.close();
        return activityInstanceIds;
    }

    /**
     * Returns local _id values, not server ids, of server-linked, non-deleted rows whose dirty
     * flag is set. markActivityInstanceClean takes these same ids.
     */
    public List getDirtyActivityInstanceIds() {
        List localIds = new ArrayList();
        SQLiteDatabase db = getReadableDatabase();
        String query = "activity_inst_id is not null and dirty=1 and deleted=0";
        Cursor c = db.query("Activity", new String[] {"_id"}, query, null, null, null, null);
        while (c.moveToNext()) {
            localIds.add(c.getLong(0));
        }
        c.close();
        return localIds;
    }

    public List getUnsyncedActivityInstanceIds() { // completed local activities without a server id
        List localIds = new ArrayList();
        SQLiteDatabase db = getReadableDatabase();
        String query = "activity_inst_id is null and deleted=0 and completed=1";
        // Ordered by date so the oldest completed activity comes first. Each id can later go to
        // setActivityInstanceId once the server assigns an id.
        Cursor c = db.query("Activity", new String[] {"_id"}, query, null, null, null, "date");
        while (c.moveToNext()) {
            localIds.add(c.getLong(0));
        }
        c.close();
        Logger.debug("CardioAppDatabase", "findUnsyncedActivityInstances: found " + localIds.size() + " unsynced activityInstances");
        return localIds;
    }

    /**
     * Writes the record's current fields with completed set to 1. The transaction commits only
     * when exactly one row matched activity.id; otherwise endTransaction rolls the update back.
     */
    public void finishActivity(ActivityRecord activity) {
        ContentValues values = activity.toContentValues();
        values.put("completed", 1); // mark finished
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        int updateCount = db.update("Activity", values, "_id=?", new String[] {"" + activity.id});
        Logger.debug("CardioAppDatabase", "finishActivity: rowcount=" + updateCount);
        if (updateCount == 1) {
            db.setTransactionSuccessful();
        }
        db.endTransaction();
    }

    /**
     * Returns an open Cursor over all non-deleted activities, newest first. The caller must close
     * it.
     */
    public Cursor getAllActivities() {
        return getReadableDatabase()
            .query("Activity", null, "deleted=0", null, null, null, "date desc");
    }

    /**
     * Uses the half-open range [month start, next month start), so a date equal to the next
     * month's first instant is excluded. The date column holds the millisecond time that
     * saveActivity stamps.
     */
    public Cursor getActivitiesInCurrentMonth() {
        long monthStart = DateHelper.firstDayOfMonth();
        long nextMonth = DateHelper.firstDayOfNextMonth();
        return getReadableDatabase()
            .query("Activity", null,
                "date>=? and date<? and deleted=0",
                new String[] {"" + monthStart, "" + nextMonth},
                null, null, "date desc");
    }

    /**
     * Uses the same half-open range pattern, with year bounds.
     */
    public Cursor getActivitiesInCurrentYear() {
        long thisYearStart = DateHelper.firstDayOfYear();
        long nextYear = DateHelper.firstDayOfNextYear();
        return getReadableDatabase()
            .query("Activity", null,
                "date>=? and date<? and deleted=0",
                new String[] {"" + thisYearStart, "" + nextYear},
                null, null, "date desc");
    }

    public int countActivitiesInCurrentMonth() {
        long monthStart = DateHelper.firstDayOfMonth();
        long nextMonth = DateHelper.firstDayOfNextMonth();
        long count = SqliteUtils.longForQuery(getReadableDatabase(),
            "select count(*) from Activity where date>=? and date<? and deleted=0",
            new String[]{"" + monthStart, "" + nextMonth});
        return (int) count;
    }

    /**
     * Counts leave out soft-deleted rows, like the cursor queries, and the long result is narrowed
     * to int.
     */
    public int countAllActivities() {
        long count = SqliteUtils.longForQuery(getReadableDatabase(),
                "select count(*) from Activity where deleted=0", null);
        return (int) count;
    }

    public int countActivitiesInCurrentYear() {
        long thisYearStart = DateHelper.firstDayOfYear();
        long nextYear = DateHelper.firstDayOfNextYear();
        long count = SqliteUtils.longForQuery(getReadableDatabase(),
                "select count(*) from Activity where date>=? and date<? and deleted=0",
                new String[]{"" + thisYearStart, "" + nextYear});
        return (int) count;
    }

    /**
     * Maps the row with this local _id to an ActivityRecord, or returns null when there is no such
     * row. hasLongRoute is true only when there are more than two trace points: 3 points give
     * true, 2 give false. routeName is filled from the Route row's polyline text, the same string
     * saveActivity stored from routeName.
     */
    public ActivityRecord getActivity(long id) {
        Cursor c = getReadableDatabase().query(
                "Activity", null, "_id=?", new String[] {"" + id}, null, null, null);
        if (c.moveToFirst()) {
            ActivityRecord activity = new ActivityRecord(c);
            c.close();
            activity.hasLongRoute = countRoutePoints(activity.id) > 2;
            // Only positive route ids are looked up. If no Route row is found, routeName keeps the
            // value ActivityRecord gave it.
            if (activity.routeId > 0) {
                Cursor routeCursor = getReadableDatabase().query(
                        RouteTable.tableName, new String[]{RouteTable.polylineColumn}, "_id=?",
                        new String[]{"" + activity.routeId}, null, null, null);
                if (routeCursor.moveToFirst()) {
                    activity.routeName = routeCursor.getString(0);
                }
                routeCursor.close();
            }
            return activity;
        }
        else {
            c.close();
            return null;
        }
    }

    public double getCaloriesInCurrentMonth() {
        long monthStart = DateHelper.firstDayOfMonth();
        long nextMonth = DateHelper.firstDayOfNextMonth();
        return SqliteUtils.queryDouble(getReadableDatabase(),
                "select sum(kcal) from Activity where date>=? and date<? and deleted=0"
                , new String[]{"" + monthStart, "" + nextMonth});
    }

    public double getTotalCalories() {
        return SqliteUtils.queryDouble(getReadableDatabase(),
                "select sum(kcal) from Activity where deleted=0",
                null);
    }

    public double getCaloriesInCurrentYear() {
        long thisYearStart = DateHelper.firstDayOfYear();
        long nextYear = DateHelper.firstDayOfNextYear();
        return SqliteUtils.queryDouble(getReadableDatabase(),
                "select sum(kcal) from Activity where date>=? and date<? and deleted=0",
                new String[]{"" + thisYearStart, "" + nextYear});
    }

    /**
     * Takes whichever row the unordered query returns last, soft-deleted rows included, or null
     * when the table is empty.
     */
    public ActivityRecord getLastActivity() {
        Cursor cursor = getReadableDatabase().query("Activity", null, null, null, null, null, null, null);
        ActivityRecord activity = cursor.moveToLast() ? new ActivityRecord(cursor) : null;
        cursor.close();
        return activity;
    }

    /**
     * Takes the maximum over every row, including rows flagged deleted.
     */
    public double getMaxDistance() {
        return SqliteUtils.queryDouble(getReadableDatabase(), "select max(distance) from Activity", null);
    }

    /**
     * Counts the trace rows of one activity; getActivity uses this to set hasLongRoute.
     */
    public long countRoutePoints(long activityId) {
        return SqliteUtils.longForQuery(getReadableDatabase(),
            "select count(*) from " + TraceTable.tableName
                + " where " + TraceTable.actRecIdColumn + "=?", new String[] {"" + activityId});
    }

    /**
     * Builds GeoPoints from the stored microdegree lat and lon values in timestamp order, so the
     * list follows the recorded path.
     */
    public List getRoutePoints(long activityId) {
        List<GeoPoint> tracePoints = new ArrayList<>();
        Cursor c = getReadableDatabase().query(
            TraceTable.tableName, new String[] {TraceTable.latColumn, TraceTable.lonColumn},
            TraceTable.actRecIdColumn + "=?", new String[] {"" + activityId}, null, null,
            TraceTable.timestampColumn);
        while (c.moveToNext()) {
            tracePoints.add(new GeoPoint(c.getInt(0), c.getInt(1)));
        }
        c.close();
        return tracePoints;
    }

    /**
     * Returns timestamp and speed for one activity, oldest first, and the caller must close the
     * Cursor. Speed is null for fixes recorded without one.
     */
    public Cursor getTraceCursor(long actRecId) {
        return getReadableDatabase().query(TraceTable.tableName,
            new String[] {TraceTable.timestampColumn, TraceTable.speedColumn},
            TraceTable.actRecIdColumn + "=?", new String[] {"" + actRecId},
            null, null,
            TraceTable.timestampColumn);
    }

    /**
     * Clears dirty for one local _id and commits even when the updated row count is not 1, only
     * logging that case.
     */
    public void markActivityInstanceClean(Long localId) {
        ContentValues values = new ContentValues();
        values.put("dirty", 0);
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        int updateCount = db.update("Activity", values, "_id=?", new String[] {"" + localId});
        if (updateCount != 1) {
            Logger.warn("CardioAppDatabase", "markActivityInstanceClean: expected 1 update, but got " + updateCount);
        }
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * A row already linked to a server instance is only flagged deleted. A row with no server id
     * matches nothing in the update and is removed at once. So a row with activity_inst_id 77
     * stays with deleted=1, while one with a null server id is deleted.
     */
    public void markActivityDeleted(long id) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        ContentValues values = new ContentValues();
        values.put("deleted", 1);
        int updated = db.update("Activity", values, "_id=" + id + " and activity_inst_id is not null", null);
        if (updated == 0) {
            db.delete("Activity", "_id=" + id, null);
        }
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * Returns true at the first check that finds rows, in this order: server-linked rows flagged
     * deleted, non-deleted rows without a server id, then any dirty row.
     */
    public boolean needsSync() {
        String sqlStmt = "select count(*) from Activity where activity_inst_id is not null and deleted=1";
        long deletedCount = SqliteUtils.longForQuery(getReadableDatabase(), sqlStmt, null);
        Logger.debug("CardioAppDatabase", "needsSync: deletedCount=" + deletedCount);
        if (deletedCount > 0) {
            return true;
        }
        sqlStmt = "select count(*) from Activity where activity_inst_id is null and deleted=0";
        long unsyncedCount = SqliteUtils.longForQuery(getReadableDatabase(), sqlStmt, null);
        Logger.debug("CardioAppDatabase", "needsSync: unsyncedCount=" + unsyncedCount);
        if (unsyncedCount > 0) {
            return true;
        }
        sqlStmt = "select count(*) from Activity where dirty=1";
        long dirtyCount = SqliteUtils.longForQuery(getReadableDatabase(), sqlStmt, null);
        Logger.debug("CardioAppDatabase", "needsSync: dirtyCount=" + dirtyCount);
        return dirtyCount > 0;
    }

    /**
     * Links a local row to the server's instance id and clears dirty in the same update,
     * committing even if the row count is not 1.
     */
    public void setActivityInstanceId(Long localId, long value) {
        ContentValues values = new ContentValues();
        values.put("activity_inst_id", value);
        values.put("dirty", 0);
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        int updateCount = db.update("Activity", values, "_id=?", new String[] {"" + localId});
        if (updateCount != 1) {
            Logger.warn("CardioAppDatabase", "setActivityInstanceId: expected 1 update, but got " + updateCount);
        }
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * Inserts a new activity dated now. When routeName holds a polyline, a Route row is inserted
     * first in the same transaction and its id becomes routeId. The new row starts with deleted=0,
     * completed=0 and dirty=1, and its generated _id is stored on the record and returned, or -1
     * if the insert fails.
     */
    public long saveActivity(ActivityRecord activity) {
        activity.date = System.currentTimeMillis();
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        if (activity.routeName != null) {
            activity.routeId = insertRoute(db, activity.routeName);
        }
        ContentValues values = activity.toContentValues();
        values.put("deleted", 0);
        values.put("completed", 0);
        values.put("modified", System.currentTimeMillis());
        values.put("dirty", 1);
        activity.id = db.insert("Activity", null, values);
        db.setTransactionSuccessful();
        db.endTransaction();
        return activity.id;
    }
}
