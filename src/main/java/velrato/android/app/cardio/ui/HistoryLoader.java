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
		fragment.totalDistance = CardioApplication.syncJobs.getMaxDistance();
		Cursor newCursor;
		if (periodNum == 0) {
			fragment.totalWorkouts = CardioApplication.syncJobs.getMonthWorkoutCount();
			fragment.totalCalories = CardioApplication.syncJobs.getMonthCalories();
			newCursor = CardioApplication.syncJobs.getMonthCursor();
		} else if (periodNum == 1) {
			fragment.totalWorkouts = CardioApplication.syncJobs.getYearWorkoutCount();
			fragment.totalCalories = CardioApplication.syncJobs.getYearCalories();
			newCursor = CardioApplication.syncJobs.getYearCursor();
		} else {
			fragment.totalWorkouts = CardioApplication.syncJobs.getTotalWorkoutCount();
			fragment.totalCalories = CardioApplication.syncJobs.getTotalCalories();
			newCursor = CardioApplication.syncJobs.getAllCursor();
		}
		return newCursor;
	}
}
