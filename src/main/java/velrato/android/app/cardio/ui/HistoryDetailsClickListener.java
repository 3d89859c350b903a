package velrato.android.app.cardio.ui;

import android.view.View;

/**
 * Passes clicks on to the details activity's deleteWorkout.
 */
class HistoryDetailsClickListener implements View.OnClickListener {

	final HistoryDetails	activity;

	HistoryDetailsClickListener(HistoryDetails activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.deleteWorkout();
	}
}
