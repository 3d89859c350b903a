/*
 * Thin helpers over SQLiteDatabase and Cursor. The column readers look up the index by name on
 * every call. The two single-value queries open a cursor, read at most one cell and close it in a
 * finally block.
 */
package fenterix.android.common.util;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * SQLite helpers: run statements, read named columns, and read single-value queries.
 */
public class SqliteUtils {

    /**
     * Run each statement in turn.
     * 
     * @param db
     *            The database.
     * @param statements
     *            SQL statements that return no rows.
     */
    public static void execAll(final SQLiteDatabase db, final String... statements) {
        // Statements run one by one with no transaction here. If one throws SQLException, the ones
        // before it stay applied unless the caller wrapped the call in a transaction.
        for (final String statement : statements) {
            db.execSQL(statement);
        }
    }

    public static int getInt(final Cursor cursor, final String column) {
        // The cursor must already be on a row. A missing column name throws
        // IllegalArgumentException from getColumnIndexOrThrow.
        return cursor.getInt(cursor.getColumnIndexOrThrow(column));
    }

    public static long getLong(final Cursor cursor, final String column) {
        return cursor.getLong(cursor.getColumnIndexOrThrow(column));
    }

    public static double getDouble(final Cursor cursor, final String column) {
        return cursor.getDouble(cursor.getColumnIndexOrThrow(column));
    }

    /**
     * @param db
     *            The database.
     * @param sql
     *            A query whose first column holds the value.
     * @param args
     *            The values for the query's '?' parameters, or null.
     * @return The first column of the first row; 0 when there is no row or the value is NULL.
     */
    public static long longForQuery(final SQLiteDatabase db, final String sql, final String[] args) {
        final Cursor cursor = db.rawQuery(sql, args);
        try {
            // An empty result makes moveToFirst false. A row whose first cell is NULL, such as max
            // over an empty table, also gives 0, so the caller cannot tell 0 from no value.
            return cursor.moveToFirst() && !cursor.isNull(0) ? cursor.getLong(0) : 0L;
        } finally {
            // The cursor is closed even when moveToFirst or getLong throws.
            cursor.close();
        }
    }

    /**
     * @param db
     *            The database.
     * @param sql
     *            A query whose first column holds the value.
     * @param args
     *            The values for the query's '?' parameters, or null.
     * @return The first column of the first row; 0 when there is no row or the value is NULL (a
     *         sum or max over no rows).
     */
    public static double queryDouble(final SQLiteDatabase db, final String sql, final String[] args) {
        final Cursor cursor = db.rawQuery(sql, args);
        try {
            return cursor.moveToFirst() && !cursor.isNull(0) ? cursor.getDouble(0) : 0d;
        } finally {
            cursor.close();
        }
    }
}
