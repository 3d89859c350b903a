/*
 * Runs SelectWorkoutActivity as WorkoutActivity's child. open() captures the request intent the
 * workout starts, and results are fed back through the shadows' receiveResult, as the framework
 * would do. One test checks the rows built from the activity arrays and the distance dialog of the
 * generate option. It then follows an encoded route through the selector's result to the route
 * drawn on the workout's map. The other test covers the create, standard, set-goal and back paths,
 * together with the route type each one yields.
 */
package velrato.android.app.cardio.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import net.simonvt.numberpicker.NumberPicker;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import velrato.android.ServerTest;
import velrato.android.app.cardio.DrawnLines;
import velrato.android.app.cardio.R;
import velrato.android.app.cardio.ui.map.CreateWorkoutRoute;
import velrato.android.app.cardio.ui.map.GenerateWorkoutRoute;
import velrato.android.common.ui.DialogBuilder;

/**
 * Choosing a workout: activity types from the resources, the route-type rows, the result handed to
 * WorkoutActivity.
 */
public class SelectWorkoutActivityTest extends ServerTest {
	/** Three points, as the route screens hand them back. */
	private static final String ROUTE = "_p~iF~ps|U_ulLnnqC_mqNvxq`@";

	/**
	 * Field initialisation gives every test a fresh WorkoutActivity, which is the caller that
	 * receives the selector's results.
	 */
	private final WorkoutActivity workout = Robolectric.buildActivity(WorkoutActivity.class).setup().get();
	/**
	 * Holds the request from the latest open(), so results can be delivered to the workout as the
	 * answer to that same request.
	 */
	private Intent asked;

	/**
	 * The workout's type field must start SelectWorkoutActivity for a result, and the selector is
	 * built from that very intent so that it sees whatever extras the workout put in.
	 */
	private SelectWorkoutActivity open() {
		workout.findViewById(R.id.select_workout_type).performClick();
		asked = shadowOf(workout).getNextStartedActivityForResult().intent;
		assertEquals(SelectWorkoutActivity.class.getName(), asked.getComponent().getClassName());
		return Robolectric.buildActivity(SelectWorkoutActivity.class, asked).setup().get();
	}

	private String workoutType() {
		return ((TextView) workout.findViewById(R.id.select_workout_type)).getText().toString();
	}

	/**
	 * Builds the row's view and hands its position and id to performItemClick, which reaches the
	 * list's item-click listener just as a tap would.
	 */
	private static void pick(SelectWorkoutActivity select, int position) {
		ListView list = (ListView) select.findViewById(android.R.id.list);
		list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getItemIdAtPosition(position));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // text measured as on a device
	public void choosesTypeAndGeneratedRouteForTheWorkout() {
		SelectWorkoutActivity select = open();

		ListView list = (ListView) select.findViewById(android.R.id.list);
		Resources res = select.getResources();
		String[] names = res.getStringArray(R.array.activity_names);
		// Icons are checked by resource id at the same index as the names, so both arrays must
		// keep the same length and order.
		TypedArray icons = res.obtainTypedArray(R.array.activity_icons);
		assertEquals(names.length, list.getCount());
		for (int i = 0; i < names.length; i++) {
			View row = list.getAdapter().getView(i, null, list);
			assertEquals(names[i], ((TextView) row.findViewById(R.id.activity_name)).getText().toString());
			ImageView icon = (ImageView) row.findViewById(R.id.activity_icon);
			assertEquals(icons.getResourceId(i, 0), shadowOf(icon.getDrawable()).getCreatedFromResId());
		}

		select.findViewById(R.id.workouttype_generate).performClick();
		// The generate row shows a managed dialog under this id, and its picker must offer 1 to
		// 100 with 5 preselected.
		Dialog dialog = shadowOf(select).getDialogById(1001);
		assertTrue(dialog.isShowing());
		NumberPicker picker = (NumberPicker) dialog.findViewById(R.id.numberpicker);
		assertEquals(1, picker.getMinValue());
		assertEquals(100, picker.getMaxValue());
		assertEquals(5, picker.getValue());
		// laid out as on a device: the message, the picker and an OK button to tap
		shadowOf(Looper.getMainLooper()).idle();
		TextView message = (TextView) dialog.findViewById(R.id.text);
		View ok = dialog.findViewById(DialogBuilder.button1Id);
		assertEquals(select.getString(R.string.workout_pick_distance), message.getText().toString());
		// With native text measurement, the prompt must fit in no more than two lines.
		assertTrue(message.getLineCount() <= 2);
		assertTrue(picker.getHeight() > 0);
		assertTrue(ok.isShown());
		assertTrue(ok.getWidth() > 0);
		assertTrue(ok.getHeight() > 0);
		// The value 12 must arrive unchanged as EXTRA_DISTANCE in the intent for
		// GenerateWorkoutRoute.
		picker.setValue(12);
		ok.performClick();
		IntentForResult generate = shadowOf(select).getNextStartedActivityForResult();
		assertEquals(GenerateWorkoutRoute.class.getName(), generate.intent.getComponent().getClassName());
		assertEquals(12, generate.intent.getIntExtra("EXTRA_DISTANCE", 0));

		// Answering the generate request with a route makes the selector keep that route for its
		// own result.
		shadowOf(select).receiveResult(generate.intent, Activity.RESULT_OK, new Intent().putExtra("EXTRA_WORKOUT_ROUTE", ROUTE));
		// Picking row 1 after a generated route must finish the selector with activity type 511,
		// route type 2 and the same encoded route.
		pick(select, 1);
		assertTrue(select.isFinishing());
		Intent chosen = shadowOf(select).getResultIntent();
		assertEquals(511, chosen.getIntExtra("EXTRA_ACTIVITY_TYPE", 0));
		assertEquals(2, chosen.getIntExtra("EXTRA_ROUTE_TYPE", 0));
		assertEquals(ROUTE, chosen.getStringExtra("EXTRA_WORKOUT_ROUTE"));

		// handed on to the workout screen: its type, the GPS it needs and the route on its map
		shadowOf(workout).receiveResult(asked, Activity.RESULT_OK, chosen);
		assertEquals("Running", workoutType());
		// The chosen type starts the service with this action, while the treadmill in the other
		// test starts none.
		assertEquals("velrato.cardio.START_GPS", shadowOf(workout).getNextStartedService().getAction());
		View map = ((ViewGroup) workout.findViewById(R.id.workoutview_mapcontainer)).getChildAt(0);
		// The route's three points are drawn as two segments in the route colour.
		assertEquals(2, DrawnLines.of(map).inColour(res.getColor(R.color.route_path_colour)).size());

		// a type chosen again without a route takes the route off the map
		shadowOf(workout).receiveResult(asked, Activity.RESULT_OK, new Intent().putExtra("EXTRA_ACTIVITY_TYPE", 511).putExtra("EXTRA_ROUTE_TYPE", 1));
		// Route type 1 with no route extra clears those segments from the same map view.
		assertEquals(0, DrawnLines.of(map).inColour(res.getColor(R.color.route_path_colour)).size());
	}

	@Test
	public void routeTypeRowsAndCancelling() {
		// create opens the route screen; a cancelled route falls back to standard, without the route
		SelectWorkoutActivity select = open();
		select.findViewById(R.id.workouttype_create).performClick();
		IntentForResult create = shadowOf(select).getNextStartedActivityForResult();
		assertEquals(CreateWorkoutRoute.class.getName(), create.intent.getComponent().getClassName());
		shadowOf(select).receiveResult(create.intent, Activity.RESULT_OK, new Intent().putExtra("EXTRA_WORKOUT_ROUTE", ROUTE));
		// A cancel that arrives after a route was delivered drops that route and reselects the
		// standard row.
		shadowOf(select).receiveResult(create.intent, Activity.RESULT_CANCELED, null);
		assertTrue(select.findViewById(R.id.workouttype_standard).isSelected());
		// Row 3 reaches the workout as Treadmill, and the standard row gives route type 1 with no
		// route extra at all.
		pick(select, 3);
		Intent chosen = shadowOf(select).getResultIntent();
		assertEquals(1, chosen.getIntExtra("EXTRA_ROUTE_TYPE", 0));
		assertFalse(chosen.hasExtra("EXTRA_WORKOUT_ROUTE"));
		shadowOf(workout).receiveResult(asked, Activity.RESULT_OK, chosen);
		assertEquals("Treadmill", workoutType());
		assertNull(shadowOf(workout).getNextStartedService()); // no GPS for the treadmill

		select = open();
		select.findViewById(R.id.workouttype_set_goal).performClick();
		pick(select, 0);
		// Picking a row after the set-goal row yields route type 4.
		assertEquals(4, shadowOf(select).getResultIntent().getIntExtra("EXTRA_ROUTE_TYPE", 0));

		// back cancels, and the workout keeps its type
		select = open();
		select.onBackPressed();
		assertTrue(select.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(select).getResultCode());
		// Given a cancel for the same request, the workout keeps the type it already had.
		shadowOf(workout).receiveResult(asked, Activity.RESULT_CANCELED, null);
		assertEquals("Treadmill", workoutType());
	}
}
