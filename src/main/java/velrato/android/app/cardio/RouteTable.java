/*
 * Holds the Route table's name, column names and DDL as static strings. CardioDatabaseHelper uses
 * them to create the table and its routeid and lastused indexes, and to build inserts and queries.
 * Each row has an autoincrement _id, a required name and required polyline text.
 */
package velrato.android.app.cardio;

public class RouteTable {
    public static String tableName = "Route";
    public static String routeIdColumn = "routeid";
    public static String nameColumn = "name";
    public static String polylineColumn = "polyline";
    public static String lastUsedColumn = "lastused";

    public static String createTableSql = "create table " + tableName + " ("
            + "_id integer primary key autoincrement,"
            + routeIdColumn + " integer,"
            + nameColumn + " text not null,"
            + polylineColumn + " text not null,"
            + lastUsedColumn + " integer"
            + ")";

    public static String routeIdIndexSql = "create index " + tableName + "_" + routeIdColumn + "_idx on " + tableName + " (" + routeIdColumn + ");";
    public static String lastUsedIndexSql = "create index " + tableName + "_" + lastUsedColumn + "_idx on " + tableName + " (" + lastUsedColumn + ");";
}
