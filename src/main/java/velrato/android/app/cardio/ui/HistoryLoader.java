/*
 * Loads, in the background, the workout cursor for one history period. Before returning the
 * cursor, it writes that period's totals into fields of the owning fragment, which onDataLoaded
 * later shows next to the list.
 */
package velrato.android.app.cardio.ui;

import android.content.Context;
import android.database.Cursor;

import velrato.android.app.cardio.CardioApplication;
import fenterix.android.common.util.loader.AsyncCursorLoader;

class HistoryLoader extends AsyncCursorLoader {

	final HistoryPeriodFragment	fragment;
	final int					periodNum;

	HistoryLoader(HistoryPeriodFragment fragment, Context context, int periodNum) {
		super(context);
		this.fragment = fragment;
		this.periodNum = periodNum;

	}

	@Override
	public Object loadInBackground() {
		return queryCursor();
	}

	@Override
	public Cursor queryCursor() {
		// This is read from getMaxDistance, so it is the same for every period, and the adapter
		// divides each row's distance by it.
		fragment.totalDistance = CardioApplication.database.getMaxDistance();
		Cursor newCursor;
		// Period 0 is the current month, 1 is the current year, and any other value falls through
		// to all activities.
		if (periodNum == 0) {
			fragment.totalWorkouts = CardioApplication.database.countActivitiesInCurrentMonth();
			fragment.totalCalories = CardioApplication.database.getCaloriesInCurrentMonth();
			newCursor = CardioApplication.database.getActivitiesInCurrentMonth();
		} else if (periodNum == 1) {
			fragment.totalWorkouts = CardioApplication.database.countActivitiesInCurrentYear();
			fragment.totalCalories = CardioApplication.database.getCaloriesInCurrentYear();
			newCursor = CardioApplication.database.getActivitiesInCurrentYear();
		} else {
			fragment.totalWorkouts = CardioApplication.database.countAllActivities();
			fragment.totalCalories = CardioApplication.database.getTotalCalories();
			newCursor = CardioApplication.database.getAllActivities();
		}
		return newCursor;
	}
}
