/*
 * Labels each distance picker value with the large distance unit, appended with no space, for
 * example 5 plus the unit text.
 */
package velrato.android.app.cardio.ui;

import velrato.android.app.cardio.CardioApplication;

import net.simonvt.numberpicker.NumberPicker;

class DistanceFormatter implements NumberPicker.Formatter {
	final SelectWorkoutActivity activity;

	DistanceFormatter(SelectWorkoutActivity activity) {
		this.activity = activity;
	}

	@Override
	public String format(int value) {
		return value + CardioApplication.getLargeDistanceUnit(activity);
	}
}
