/*
 * Turns a click in the activity list into selectActivityType, using the row id that the adapter
 * sets to the type's typeId.
 */
package velrato.android.app.cardio.ui;

import android.view.View;
import android.widget.AdapterView;

class WorkoutItemClickListener implements AdapterView.OnItemClickListener {
	final SelectWorkoutActivity activity;

	WorkoutItemClickListener(SelectWorkoutActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Row ids are long, so the typeId is narrowed back to int here.
		activity.selectActivityType((int)id);
	}
}
