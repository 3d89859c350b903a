/*
 * Robolectric tests of CardioDatabaseHelper. The first covers month, year and all-time counts,
 * calorie sums and cursors, using workouts placed on the edges of each period. The second covers a
 * workout's route trace, stored speeds and deletion. Every workout in the period test has a
 * different power-of-two calorie value, so each sum shows exactly which rows it included.
 */
package velrato.android.app.cardio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.location.Location;

import com.google.android.maps.GeoPoint;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import fenterix.android.common.util.DateHelper;

/**
 * The queries behind the history pages, the details screen and the recorder.
 */
@RunWith(RobolectricTestRunner.class)
public class CardioDatabaseHelperTest {
	private final CardioDatabaseHelper db = CardioApplication.database;

	/**
	 * Adds a type-510 workout at date with the given kcal and returns its row id.
	 */
	private static long workout(long date, long kcal) {
		return Workouts.add(510, date, 60, 0, kcal).id;
	}

	private void trace(long id, int points) {
		// Inserts locations latest first, so the read-back order below proves that the route query
		// sorts by time. Latitude is 52 + i / 4, so i = 1 gives 52.25.
		for (int i = points; i > 0; i--) {
			Location fix = new Location("gps");
			fix.setLatitude(52 + i / 4.0);
			fix.setLongitude(-4.5);
			fix.setTime(i * 1000L);
			db.insertTracePoint(id, fix);
		}
	}

	private static int count(Cursor cursor) {
		int count = cursor.getCount();
		cursor.close();
		return count;
	}

	@Test
	public void periodsTakeTheirOwnDatesAndSkipDeleted() {
		long month = DateHelper.firstDayOfMonth();
		long nextMonth = DateHelper.firstDayOfNextMonth();
		long year = DateHelper.firstDayOfYear();
		workout(month, 1);
		// The last millisecond of this month still counts as this month, and it is the newest row.
		long newest = workout(nextMonth - 1, 2);
		workout(month == year ? nextMonth : year, 4); // this year, not this month
		// The last millisecond of last year counts only in the all-time totals.
		workout(year - 1, 8);
		// The first instant of next year falls outside both this month and this year.
		workout(DateHelper.firstDayOfNextYear(), 16);
		long deleted = workout(month + 1, 32);
		// This row has a server id, so marking it deleted keeps the row for the sync, yet every
		// count below skips it.
		db.setActivityInstanceId(deleted, 9);
		db.markActivityDeleted(deleted);

		// This month holds the 1 and 2 kcal rows, so the count is 2 and the sum is 3.
		assertEquals(2, db.countActivitiesInCurrentMonth());
		assertEquals(3, db.getCaloriesInCurrentMonth(), 0);
		Cursor rows = db.getActivitiesInCurrentMonth();
		rows.moveToFirst();
		// The newest row comes first, so the month list is sorted by date, latest first.
		assertEquals(newest, rows.getLong(rows.getColumnIndexOrThrow("_id")));
		assertEquals(2, count(rows));
		// This year holds the 1, 2 and 4 kcal rows, so the sum is 7.
		assertEquals(3, db.countActivitiesInCurrentYear());
		assertEquals(7, db.getCaloriesInCurrentYear(), 0);
		assertEquals(3, count(db.getActivitiesInCurrentYear()));
		// All time holds 1 + 2 + 4 + 8 + 16 = 31 over five rows, and the deleted 32 is left out.
		assertEquals(5, db.countAllActivities());
		assertEquals(31, db.getTotalCalories(), 0);
		assertEquals(5, count(db.getAllActivities()));
	}

	@Test
	public void routeTraceAndDeletingWhatWasNeverUploaded() {
		ActivityRecord record = new ActivityRecord(511, 2, "Running", "_p~iF~ps|U_ulLnnqC_mqNvxq`@");
		db.saveActivity(record);
		// routeName survives a save followed by a fresh read.
		assertEquals(record.routeName, db.getActivity(record.id).routeName);

		// more than two points make a route to show; they come in time order, in microdegrees
		trace(record.id, 2);
		assertFalse(db.getActivity(record.id).hasLongRoute);
		trace(record.id, 3);
		// Five points now exist, so hasLongRoute turns true.
		assertTrue(db.getActivity(record.id).hasLongRoute);
		List<GeoPoint> points = db.getRoutePoints(record.id);
		// Sorted by time, the five points are at 1000, 1000, 2000, 2000 and 3000 ms. Index 0 has
		// latitude 52.25 (52250000) and index 4 has 52.75 (52750000).
		assertEquals(52250000, points.get(0).getLatitudeE6());
		assertEquals(-4500000, points.get(0).getLongitudeE6());
		assertEquals(52750000, points.get(4).getLatitudeE6());

		// a fix without a speed stores none, whatever the fix before it had
		Location moving = new Location("gps");
		moving.setTime(10000);
		moving.setSpeed(3);
		db.insertTracePoint(record.id, moving);
		Location still = new Location("gps");
		still.setTime(11000);
		db.insertTracePoint(record.id, still);
		Cursor speeds = db.getTraceCursor(record.id);
		speeds.moveToLast();
		// Column 1 of the trace cursor is read as the speed, and it is null for the last location.
		assertTrue(speeds.isNull(1));
		speeds.close();

		// This workout never got a server id, so marking it deleted removes it outright and leaves
		// nothing to delete on the server.
		db.markActivityDeleted(record.id);
		assertNull(db.getActivity(record.id));
		assertEquals(0, db.getDeletedActivityInstanceIds().size());
	}
}
