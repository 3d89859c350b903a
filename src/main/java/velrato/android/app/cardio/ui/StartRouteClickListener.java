/*
 * Opens the route generator with the picker's current distance under EXTRA_DISTANCE. The result
 * comes back to the select-workout activity under request code 2001.
 */
package velrato.android.app.cardio.ui;

import android.content.Intent;
import android.view.View;

import velrato.android.app.cardio.ui.map.GenerateWorkoutRoute;

import net.simonvt.numberpicker.NumberPicker;

class StartRouteClickListener implements View.OnClickListener {
	final SelectWorkoutActivity activity;
	final NumberPicker picker;

	StartRouteClickListener(SelectWorkoutActivity activity, NumberPicker picker) {
		this.activity = activity;
		this.picker = picker;
	}

	@Override
	public void onClick(View v) {
		// The value is passed unchanged; GenerateWorkoutRoute finishes if it reads 0.
		int distance = picker.getValue();
		activity.startActivityForResult(
			new Intent(activity, GenerateWorkoutRoute.class).putExtra(
				"EXTRA_DISTANCE", distance), 2001);
	}
}
