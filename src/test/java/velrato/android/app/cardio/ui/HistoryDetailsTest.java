/*
 * Opens the details of a stored, uploaded run with six trace points, then checks its stats, the
 * map trace, the speed chart and the delete flow. Workouts.add gives the record, and
 * setActivityInstanceId gives it instance 77. The points are inserted before the screen is built,
 * which then finds the record by the id in its intent. The map trace loads only when the map's
 * switch-in animation ends, so the test plays that animation itself.
 */
package velrato.android.app.cardio.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.location.Location;
import android.os.Looper;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ViewAnimator;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import velrato.android.ServerTest;
import velrato.android.app.cardio.ActivityRecord;
import velrato.android.app.cardio.CardioApplication;
import velrato.android.app.cardio.DrawnLines;
import velrato.android.app.cardio.R;
import velrato.android.app.cardio.Workouts;
import velrato.android.common.ui.DialogBuilder;

/**
 * Workout details: stats, the trace on the map, the speed chart, delete.
 */
public class HistoryDetailsTest extends ServerTest {
	private static String text(HistoryDetails screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	@Test
	public void showsUploadedWorkoutThenDeletesIt() {
		// 3000 m in 1200 s of type 511, which the title shows as "Running".
		ActivityRecord run = Workouts.add(511, System.currentTimeMillis(), 1200, 3000, 300);
		CardioApplication.database.setActivityInstanceId(run.id, 77);
		// Six points 0.001° apart and 10 s apart, at 2 to 7 m/s.
		for (int i = 0; i < 6; i++) {
			Location fix = new Location("gps");
			fix.setLatitude(52 + i * 0.001);
			fix.setLongitude(4);
			fix.setTime(run.date + i * 10000L);
			fix.setSpeed(2 + i);
			CardioApplication.database.insertTracePoint(run.id, fix);
		}

		HistoryDetails screen = Robolectric.buildActivity(HistoryDetails.class,
				new Intent(RuntimeEnvironment.getApplication(), HistoryDetails.class).putExtra("activityrecordid", run.id)).setup().get();
		assertEquals("Running - " + DateUtils.formatDateTime(screen, run.date, DateUtils.FORMAT_SHOW_DATE), text(screen, R.id.title));
		assertEquals("3.00", text(screen, R.id.workoutstats_distance));
		assertEquals("20:00", text(screen, R.id.workoutstats_duration));
		// 3000 m / 1200 s = 2.5 m/s, or 9.0 km/h.
		assertEquals("9.0", text(screen, R.id.workoutstats_speed));
		assertEquals("300", text(screen, R.id.workoutstats_calories));

		// the map: Robolectric's ViewAnimator shows the child without its animation, so play it as
		// the real one does; the trace is loaded when it ends
		Resources res = screen.getResources();
		ViewAnimator switcher = (ViewAnimator) screen.findViewById(R.id.workoutview_switcher);
		screen.findViewById(R.id.button_show_map).performClick();
		assertSame(screen.findViewById(R.id.workoutview_mapcontainer), switcher.getCurrentView());
		switcher.getCurrentView().startAnimation(switcher.getInAnimation());
		// Advances the main looper past the animation so that its end loads the trace.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
		View map = ((ViewGroup) screen.findViewById(R.id.workoutview_mapcontainer)).getChildAt(0);
		// Six points make five segments.
		assertEquals(5, DrawnLines.of(map).inColour(res.getColor(R.color.trace_path_colour)).size());

		// the chart: speed over time and the average line across it
		screen.findViewById(R.id.showStats).performClick();
		screen.findViewById(R.id.button_show_graph).performClick();
		assertSame(screen.findViewById(R.id.chartcontainer), switcher.getCurrentView());
		shadowOf(Looper.getMainLooper()).idle();
		DrawnLines chart = DrawnLines.of(((ViewGroup) screen.findViewById(R.id.chart)).getChildAt(0));
		// Each float[] is one segment, with x at indexes 1 and 3 and y at 2 and 4, as the asserts
		// below use them.
		List<float[]> speed = chart.inColour(res.getColor(R.color.chart_line));
		List<float[]> average = chart.inColour(res.getColor(R.color.chart_avg));
		assertEquals(5, speed.size());
		// A smaller y is higher on the screen.
		assertTrue(speed.get(4)[4] < speed.get(0)[2]); // faster towards the end: higher up
		assertEquals(1, average.size());
		// The average line is level and runs from the first speed segment's start to the last
		// one's end.
		assertEquals(average.get(0)[2], average.get(0)[4], 0);
		assertEquals(speed.get(0)[1], average.get(0)[1], 0);
		assertEquals(speed.get(4)[3], average.get(0)[3], 0);

		// delete asks first; an uploaded workout is kept as deleted for the sync
		ArrayList<View> delete = new ArrayList<View>();
		// The delete control is found by its text.
		screen.getWindow().getDecorView().findViewsWithText(delete, res.getString(R.string.layout_delete), View.FIND_VIEWS_WITH_TEXT);
		delete.get(0).performClick();
		Dialog ask = shadowOf(screen).getDialogById(2001);
		assertTrue(ask.isShowing());
		// Button 1 confirms the delete.
		ask.findViewById(DialogBuilder.button1Id).performClick();
		assertTrue(screen.isFinishing());
		assertEquals(0, CardioApplication.database.countAllActivities());
		// Instance 77 stays in the deleted list after the record itself is gone.
		assertEquals(77L, CardioApplication.database.getDeletedActivityInstanceIds().get(0));
	}
}
