/*
 * Defines the Trace table, with one row per recorded location fix, linked to an Activity row
 * through act_rec_id. Latitude and longitude are required integers in microdegrees, while
 * altitude, bearing, accuracy and speed may be null. The two indexes, on activity id and on
 * timestamp, support the per-activity queries ordered by time.
 */
package velrato.android.app.cardio;

public class TraceTable {
    public static String tableName = "Trace";
    public static String actRecIdColumn = "act_rec_id";
    public static String timestampColumn = "timestamp";
    public static String latColumn = "lat";
    public static String lonColumn = "lon";
    public static String altitudeColumn = "altitude";
    public static String bearingColumn = "bearing";
    public static String accuracyColumn = "accuracy";
    public static String speedColumn= "speed";

     public static String createTableSql = "create table " + tableName + " ("
        + "_id integer primary key autoincrement,"
        + actRecIdColumn + " integer not null,"
        + timestampColumn + " integer,"
        + latColumn + " integer not null,"
        + lonColumn + " integer not null,"
        + altitudeColumn + " float,"
        + bearingColumn + " float,"
        + accuracyColumn + " float,"
        + speedColumn + " float"
        + ")";

    static String actRecIdIndexSql = "create index " + tableName + "_" + actRecIdColumn + "_idx on " + tableName + " (" + actRecIdColumn + ");";
    static String timestampIndexSql = "create index " + tableName + "_" + timestampColumn + "_idx on " + tableName + " (" + timestampColumn + ");";
}
