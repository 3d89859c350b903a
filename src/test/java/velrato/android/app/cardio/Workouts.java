/*
 * Stores a finished workout with the given totals through the same save and finish calls the
 * recorder makes, then rewrites its date so tests can place it in a chosen period.
 */
package velrato.android.app.cardio;

import android.content.ContentValues;

/**
 * Finished workouts, stored as the recorder stores them, on a chosen date.
 */
public class Workouts {
	public static ActivityRecord add(int type, long date, long seconds, double metres, long kcal) {
		ActivityRecord record = new ActivityRecord(type, 1, CardioApplication.getActivityName(type), null);
		CardioApplication.database.saveActivity(record);
		record.duration = seconds;
		record.distance = metres;
		record.avSpeed = metres / seconds;
		record.kcal = kcal;
		CardioApplication.database.finishActivity(record);
		ContentValues values = new ContentValues();
		values.put("date", date);
		// Written after finishActivity, so this date replaces the one saving gave the row.
		CardioApplication.database.getWritableDatabase().update("Activity", values, "_id=?", new String[] {"" + record.id});
		record.date = date;
		return record;
	}
}
