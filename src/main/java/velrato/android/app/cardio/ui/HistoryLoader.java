package velrato.android.app.cardio.ui;

import android.content.Context;
import android.database.Cursor;

import velrato.android.app.cardio.CardioApplication;
import fenterix.android.common.util.loader.AsyncCursorLoader;

class HistoryLoader extends AsyncCursorLoader {

	/**
	 * Period 0 is this month, 1 is this year, and anything else is all time.
	 */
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
		// Totals are written into the fragment before the cursor is returned. The fragment reads
		// them when the data arrives.
		fragment.totalDistance = CardioApplication.preferences.getMaxDistance();
		Cursor newCursor;
		if (periodNum == 0) {
			fragment.totalWorkouts = CardioApplication.preferences.countActivitiesInCurrentRange();
			fragment.totalCalories = CardioApplication.preferences.getCaloriesInCurrentRange();
			newCursor = CardioApplication.preferences.getActivitiesInCurrentRange();
		} else if (periodNum == 1) {
			fragment.totalWorkouts = CardioApplication.preferences.countActivitiesInOtherRange();
			fragment.totalCalories = CardioApplication.preferences.getCaloriesInOtherRange();
			newCursor = CardioApplication.preferences.getActivitiesInOtherRange();
		} else {
			fragment.totalWorkouts = CardioApplication.preferences.countAllActivities();
			fragment.totalCalories = CardioApplication.preferences.getTotalCalories();
			newCursor = CardioApplication.preferences.getAllActivities();
		}
		return newCursor;
	}
}
