/*
 * Lets the user pick an activity type from a list and a route type from four rows, and returns
 * them to the caller in a RESULT_OK intent. clickedSetRouteType drives the route choice. Standard
 * clears any route, generated opens the distance dialog 1001, created starts CreateWorkoutRoute
 * for request 2002, and set goal only records the type. Routes that come back through
 * onActivityResult are stored in workoutRoute. List clicks go to WorkoutItemClickListener, and
 * selectActivityType packs the activity type, route type and route into the reply.
 */
package velrato.android.app.cardio.ui;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import velrato.android.TrackedActivity;
import velrato.android.app.cardio.CardioApplication;
import velrato.android.app.cardio.R;
import velrato.android.app.cardio.ui.map.CreateWorkoutRoute;
import velrato.android.common.ui.DialogBuilder;
import fenterix.android.common.util.Logger;

import net.simonvt.numberpicker.NumberPicker;

/**
 * Displays the list of supported activity types, asks user to select one.
 */
public class SelectWorkoutActivity extends TrackedActivity {
	/**
	 * Values are 1 standard, 2 generated, 3 created and 4 set goal. It stays 0 until a row is
	 * picked, and selectActivityType replies with 1 in that case.
	 */
	private int routeType;
	/**
	 * Null for standard; it is sent back only when non-null.
	 */
	private String workoutRoute;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.select_workout);
        ((TextView) findViewById(R.id.title)).setText(R.string.select_workout_title);

        // populate list
        ListView listView = (ListView) findViewById(android.R.id.list);
        ActivityListAdapter adapter = new ActivityListAdapter(this, CardioApplication.getActivityTypes());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new WorkoutItemClickListener(this));

        // Only highlights the standard row without going through selectWorkoutType, so routeType
        // stays 0 until the user picks a row.
        updateSelection(R.id.workouttype_standard);
    }

    /**
     * Processes result from workout create/generate, i.e. sets workoutRoute.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intentData) {
    	// Any non-OK result, whatever the request code, resets to standard, which sets routeType
    	// to 1 and clears workoutRoute.
    	if (resultCode==RESULT_OK) {
    		// An OK result with any other request code changes nothing.
    		if ((requestCode==2001) || (requestCode==2002)) {
    			workoutRoute = intentData.getStringExtra("EXTRA_WORKOUT_ROUTE");
    		}

    	} else {
    		// falls back to the 'standard' route type
    		selectWorkoutType(R.id.workouttype_standard);

    	}
    }

	@Override
	public void onBackPressed() {
		// Back reports RESULT_CANCELED explicitly, so the caller receives no activity type.
		setResult(RESULT_CANCELED);
		finish();
	}

    @Override
	protected Dialog onCreateDialog(int id) {
    	Dialog dialog;

		// The picker view is built once per dialog. Its range and start value are set in
		// onPrepareDialog, which runs before each showing.
		if (id==1001) {
			View dialogView = getLayoutInflater().inflate(R.layout.dialog_pick_distance, null);

			final NumberPicker numberPicker = (NumberPicker) dialogView.findViewById(R.id.numberpicker);
			numberPicker.setFocusable(true);
			numberPicker.setFocusableInTouchMode(true);

			dialog = new DialogBuilder(this)
				.setContentView(dialogView)
				.setMessage(R.string.workout_pick_distance)
				.setButtonWithListener(DialogBuilder.button1Id, R.string.ok, new StartRouteClickListener(this, numberPicker))
				.create();

		} else {
			dialog = super.onCreateDialog(id);
		}

		return dialog;
	}

    @Override
	protected void onPrepareDialog(int id, Dialog dialog) {
    	if (id==1001) {
    		NumberPicker numberPicker = (NumberPicker) dialog.findViewById(R.id.numberpicker);

    		// The range is 1 to 100, reset to 5 each time the dialog opens, so an earlier pick is
    		// not kept.
    		numberPicker.setMaxValue(100);
    		numberPicker.setMinValue(1);
        	numberPicker.setValue(5);
        	numberPicker.setFormatter(new DistanceFormatter(this));

    	} else {
    		super.onPrepareDialog(id, dialog);
    	}
    }



    /* ACTIVITY */

	/**
	 * Selects a particular workout type, sets 'selected' accordingly, may open another activity or dialog.
	 */
	private void selectWorkoutType(int id) {
		updateSelection(id);

		switch (id) {
			case R.id.workouttype_standard:		// standard
				routeType = 1;
				workoutRoute = null;
				break;

			case R.id.workouttype_generate:		// generated
				routeType = 2;
				showDialog(1001);
				break;

			case R.id.workouttype_create:		// created
				routeType = 3;
				// If CreateWorkoutRoute returns anything but RESULT_OK, onActivityResult switches
				// back to standard.
				startActivityForResult(new Intent(this, CreateWorkoutRoute.class), 2002);
				break;

			case R.id.workouttype_set_goal:		// set goal
				// Leaves workoutRoute as it was.
				routeType = 4;
				break;
		}

	}

	/**
	 * Marks a particular row as 'selected'.
	 */
	private void updateSelection(int id) {
		// For one of the four row ids, exactly that row ends up selected; any other id deselects
		// all four.
		findViewById(R.id.workouttype_standard).setSelected(id == R.id.workouttype_standard);
		findViewById(R.id.workouttype_generate).setSelected(id == R.id.workouttype_generate);
		findViewById(R.id.workouttype_create).setSelected(id == R.id.workouttype_create);
		findViewById(R.id.workouttype_set_goal).setSelected(id == R.id.workouttype_set_goal);
	}

	public void clickedSetRouteType(View v) {
		// A view id outside the four rows leaves routeType unchanged, since the switch has no
		// default.
		selectWorkoutType(v.getId());
	}

	/**
     * Returns the selected activity type and route to the caller and closes the activity.
     *
     * @param activityDefId The id passed in Intent.extra.
     */
    public void selectActivityType(int activityDefId) {
        Logger.debug("SelectWorkoutActivity", "setSelectedActivityType: activityDefId="+activityDefId);

        Intent replyData = new Intent();
        replyData.putExtra("EXTRA_ACTIVITY_TYPE", activityDefId);
        // A routeType of 0, meaning nothing was picked, is sent as 1, standard.
        replyData.putExtra("EXTRA_ROUTE_TYPE", routeType>0 ? routeType : 1);
        if (workoutRoute!=null) replyData.putExtra("EXTRA_WORKOUT_ROUTE", workoutRoute);

        setResult(RESULT_OK, replyData);
        finish();
    }
}
