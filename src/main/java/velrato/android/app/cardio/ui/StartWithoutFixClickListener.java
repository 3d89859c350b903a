/*
 * View click handler bound to one WorkoutActivity. A click starts that activity's workout, and no
 * GPS state is checked here.
 */
package velrato.android.app.cardio.ui;

import android.view.View;

class StartWithoutFixClickListener implements View.OnClickListener {
	final WorkoutActivity activity;

	StartWithoutFixClickListener(WorkoutActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// Delegates to WorkoutActivity.startWorkout and keeps no state of its own.
		activity.startWorkout();
	}
}
