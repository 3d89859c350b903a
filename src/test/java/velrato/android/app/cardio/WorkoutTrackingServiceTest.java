/*
 * Drives a cardio workout from the recording screen through the tracking service to its stored
 * record, all on Robolectric's main looper. Clicks on the screen queue service intents, which
 * press() hands to one ServiceController. press() builds that controller from the first intent and
 * keeps it in the shared service field until end() destroys it and sets the field back to null.
 * GPS fixes go through the shadow location manager, timed by a static clock that moves one second
 * per fix. The asserts read the service's static fields, its notification, the screen's labels and
 * the lines drawn on the map. Each test calls choose() and press() before fix(), since fix() uses
 * the service.
 */
package velrato.android.app.cardio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ViewAnimator;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

import velrato.android.VelratoAppBase;
import velrato.android.app.cardio.ui.HistoryDetails;
import velrato.android.app.cardio.ui.WorkoutActivity;
import velrato.android.common.ui.DialogBuilder;

/**
 * Recording a workout: WorkoutActivity and WorkoutTrackingService, joined by the intents the
 * screen sends and fed with fixes through the location manager.
 */
@RunWith(RobolectricTestRunner.class)
public class WorkoutTrackingServiceTest {
	/** No auto-sync timer starts the sync service in the middle of a workout here. */
	@Before
	public void switchOffAutoSync() {
		VelratoAppBase.prefs.putBoolean("sync.enabled", false);
	}

	private static final int START = R.id.button_start_pause_resume;
	private final Application app = RuntimeEnvironment.getApplication();
	private final LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
	/**
	 * Null between workouts: press() builds it and end() clears it, so a later press() starts a
	 * fresh service from its first queued intent.
	 */
	private ServiceController<WorkoutTrackingService> service;

	/** The type comes back from the selection screen. */
	private void choose(WorkoutActivity screen, int type) {
		screen.findViewById(R.id.select_workout_type).performClick();
		// The click starts the selection screen for a result; answering that intent with
		// RESULT_OK, the given type and route type 1 replays the selection screen's answer.
		shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().putExtra("EXTRA_ACTIVITY_TYPE", type).putExtra("EXTRA_ROUTE_TYPE", 1));
	}

	/** Clicks, then hands the service every intent the app started, building it from the first. */
	private void press(Activity screen, int id) {
		// An id of 0 clicks nothing and only drains the intents already queued, as after setup or
		// a type choice.
		if (id != 0)
			screen.findViewById(id).performClick();
		Intent intent;
		// Queued intents are consumed in order, so each reaches startCommand once; an empty queue
		// leaves the service field as it was, possibly null.
		while ((intent = shadowOf(app).getNextStartedService()) != null) {
			if (service == null)
				service = Robolectric.buildService(WorkoutTrackingService.class, intent).create();
			service.withIntent(intent).startCommand(0, 1);
		}
	}

	/** Ends the workout; the service goes as the app's stopService asks. */
	private void end(Activity screen) {
		screen.findViewById(R.id.button_end_workout).performClick();
		// Consuming the stop request checks that ending the workout asked for STOP_GPS; destroy
		// then runs the service's teardown, as the system would after that stop.
		assertEquals("velrato.cardio.STOP_GPS", shadowOf(app).getNextStoppedService().getAction());
		service.destroy();
		service = null;
	}

	private String notificationText() {
		return shadowOf(shadowOf(service.get()).getLastForegroundNotification()).getContentText().toString();
	}

	/**
	 * Static, so fix times keep rising across the tests and no fix repeats an earlier time.
	 */
	private static long clock;

	/** A GPS fix north of 52N 4E, a second after the last, handled before this returns. */
	private void fix(double metresNorth, float speed, float accuracy) throws Exception {
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		// Each fix is 1000 ms after the last, and its elapsed-realtime stamp is the same clock in
		// nanoseconds.
		fix.setTime(clock += 1000);
		fix.setElapsedRealtimeNanos(clock * 1000000);
		// A degree of latitude is taken as 111200 m, so fix(20, …) lies 20 m north of fix(0, …).
		fix.setLatitude(52 + metresNorth / 111200);
		fix.setLongitude(4);
		fix.setSpeed(speed);
		// An accuracy of 0 leaves the fix without one, which the service drops.
		if (accuracy > 0)
			fix.setAccuracy(accuracy);
		shadowOf(locations).simulateLocation(fix);
		// Idling the main looper delivers the simulated fix to the service's listener; the call
		// then blocks on an empty task given to the service's executor before returning.
		shadowOf(Looper.getMainLooper()).idle();
		service.get().executor.submit(() -> { }).get();
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private static DrawnLines map(Activity screen) {
		return DrawnLines.of(((ViewGroup) screen.findViewById(R.id.workoutview_mapcontainer)).getChildAt(0));
	}

	private static int traceLines(Activity screen) {
		// Only segments in the trace colour count, so the position marker is left out.
		return map(screen).inColour(screen.getResources().getColor(R.color.trace_path_colour)).size();
	}

	@Test
	public void recordsGpsWorkoutUntilItsDetails() throws Exception {
		ActivityController<WorkoutActivity> first = Robolectric.buildActivity(WorkoutActivity.class).setup();
		WorkoutActivity screen = first.get();
		// Type 511 shows as "Running" in the notification below.
		choose(screen, 511);
		// Delivers the intents the type choice queued, which creates the service.
		press(screen, 0);

		// no fix yet: a warning that GPS is off, or that there is no fix
		shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		// With GPS off, Start shows dialog 101 instead of starting.
		press(screen, START);
		assertTrue(shadowOf(screen).getDialogById(101).isShowing());
		// the labels of the buttons that start the workout anyway
		assertEquals("Start without GPS", ((TextView) shadowOf(screen).getDialogById(101).findViewById(DialogBuilder.button2Id)).getText().toString());
		shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		// With GPS on but no fix yet, Start shows dialog 100; its second button, clicked below,
		// leaves the workout unstarted, as the "Start" label shows.
		press(screen, START);
		assertEquals(Integer.valueOf(100), shadowOf(screen).getLastShownDialogId());
		assertEquals("Start without position", ((TextView) shadowOf(screen).getDialogById(100).findViewById(DialogBuilder.button1Id)).getText().toString());
		shadowOf(screen).getDialogById(100).findViewById(DialogBuilder.button2Id).performClick();
		assertEquals("Start", text(screen, START));

		// One fix gives a position, so the next Start begins at once and stores a new record.
		fix(0, 1, 10);
		press(screen, START);
		ActivityRecord record = CardioApplication.database.getLastActivity();
		assertEquals("Running in progress", notificationText());

		// the workout starts at its own first fix
		assertNull(WorkoutTrackingService.lastLocation);
		// Starting cleared lastLocation, so this fix is the workout's first and adds no distance.
		fix(0, 1, 10);
		Thread.sleep(5100); // the logger ticks each second; speed and calories are worked out every 5 s
		for (int i = 1; i <= 5; i++)
			fix(20 * i, i + 1, 10);
		// Lets the screen's once-a-second refresh show the new figures.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(text(screen, R.id.workoutstats_duration).matches("00:(0[1-9]|[1-5]\\d)"));
		// Below a kilometre the distance is shown in metres.
		assertEquals("100", text(screen, R.id.workoutstats_distance));
		assertEquals("m", text(screen, R.id.workoutstats_distance_unit));
		// The last five speeds, 2 to 6 m/s, average 4 m/s, which is 4 × 3.6 = 14.4 km/h.
		assertEquals("14.4", text(screen, R.id.workoutstats_speed)); // 2..6 m/s smoothed, in km/h
		assertTrue(WorkoutTrackingService.calories > 0);
		assertEquals("" + WorkoutTrackingService.calories, text(screen, R.id.workoutstats_calories));

		// the first fix brought up the map: the trace, and the pulsing marker (two bitmaps)
		assertSame(screen.findViewById(R.id.workoutview_mapcontainer), ((ViewAnimator) screen.findViewById(R.id.workoutview_switcher)).getCurrentView());
		// Six trace segments while recording, against five once the trace is rebuilt from stored
		// points below.
		assertEquals(6, traceLines(screen));
		assertEquals(2, map(screen).bitmaps);

		// the screen is created again while the workout goes on: the stored trace is back
		first.pause().stop().destroy();
		screen = Robolectric.buildActivity(WorkoutActivity.class).setup().get();
		Intent resumed = shadowOf(app).peekNextStartedService();
		assertTrue(resumed.getBooleanExtra("EXTRA_IS_RESUME", false));
		assertEquals(record.id, resumed.getLongExtra("EXTRA_ACTIVITY_ID", 0));
		// The service field is still set, so the resume intent goes to the same service.
		press(screen, 0);
		assertEquals("Pause", text(screen, START));
		// Rebuilt from the stored route points: the start fix and five more give six points and
		// five segments.
		assertEquals(5, traceLines(screen));

		press(screen, START);
		assertEquals("Running paused", notificationText());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.pause_message).getVisibility());
		press(screen, START);
		assertEquals("Running in progress", notificationText());
		assertEquals(View.GONE, screen.findViewById(R.id.pause_message).getVisibility());

		// end, offered while paused, when time stands still
		press(screen, START);
		long seconds = WorkoutTrackingService.elapsedSeconds;
		// Real time passes, so a running clock would have counted at least one more second.
		Thread.sleep(1100);
		end(screen);
		Intent details = shadowOf(screen).getNextStartedActivity();
		assertEquals(HistoryDetails.class.getName(), details.getComponent().getClassName());
		assertEquals(record.id, details.getLongExtra("activityrecordid", 0));
		assertTrue(screen.isFinishing());
		record = CardioApplication.database.getActivity(record.id);
		// The stored duration is the paused value, so the clock stood still.
		assertEquals(seconds, record.duration);
		assertEquals(100, record.distance, 0.1);
		// Average speed is stored in m/s, as distance over duration.
		assertEquals(record.distance / seconds, record.avSpeed, 1e-9);
		// Calories are worked out from the speed in km/h (3.6 × m/s) and the duration in hours, by
		// the same formula the record must match.
		assertEquals(Math.round(75 * (3.6 * record.distance / seconds * 0.964286 + 0.857143) * seconds / 3600), record.kcal);
	}

	@Test
	public void fixRulesPausedRestoreAndNonGpsStartAndPause() throws Exception {
		ActivityController<WorkoutActivity> first = Robolectric.buildActivity(WorkoutActivity.class).setup();
		// Choosing a type and draining its intents starts the service before any fix.
		choose(first.get(), 511);
		press(first.get(), 0);

		// dropped without accuracy or above 50 m; the first fix adds no distance
		fix(0, 1, 0);
		// An accuracy of 51 is dropped like the unset one, while the 50 below is kept, so 50 m is
		// still accepted.
		fix(0, 1, 51);
		assertNull(WorkoutTrackingService.lastLocation);
		// a fix before the first second is counted gives no speed yet
		ReflectionHelpers.setStaticField(WorkoutTrackingService.class, "lastUpdateMillis", 0L);
		// With lastUpdateMillis zeroed, this fix sets lastLocation but leaves averageSpeed at 0.
		fix(0, 1, 50);
		assertNotNull(WorkoutTrackingService.lastLocation);
		assertEquals(0, WorkoutTrackingService.averageSpeed, 0);
		// A fix is known, so Start begins at once.
		press(first.get(), START);
		long id = CardioApplication.database.getLastActivity().id;

		// a step under 5 m: its speed counts, its place does not; the parts of a metre add up; speed is smoothed over 5 fixes
		fix(0, 1, 10);
		// The 4 m step adds no distance and no route point: the count stays at the single start
		// fix.
		fix(4, 1, 10);
		assertEquals(0, WorkoutTrackingService.distanceMeters, 0);
		assertEquals(1, CardioApplication.database.countRoutePoints(id));
		// Fixes at 21, 31.5, 42, 52.5 and 63 m; each 10.5 m step counts in full, reaching 63 m,
		// and each adds a point, for six in all.
		for (int i = 2; i <= 6; i++)
			fix(10.5 * i, i, 10);
		assertEquals(63, WorkoutTrackingService.distanceMeters, 0.1);
		assertEquals(6, CardioApplication.database.countRoutePoints(id));
		// The last five speeds, 2 to 6, average 4; the speed 1 of the 4 m step has dropped out.
		assertEquals(4, WorkoutTrackingService.speedSmoother.average, 1e-9);

		// paused: fixes are dropped, and a screen created again comes back paused
		press(first.get(), START);
		fix(100, 1, 10);
		assertEquals(63, WorkoutTrackingService.distanceMeters, 0.1);
		first.pause().stop().destroy();
		WorkoutActivity screen = Robolectric.buildActivity(WorkoutActivity.class).setup().get();
		// A paused workout sends no resume intent from the new screen.
		assertNull(shadowOf(app).getNextStartedService());
		assertEquals("Resume", text(screen, START));
		assertEquals(View.VISIBLE, screen.findViewById(R.id.pause_message).getVisibility());
		// Ending from the rebuilt screen still reaches the service kept in the field.
		end(screen);

		// a new screen offers the last type; a type without GPS starts at once and stops the GPS
		screen = Robolectric.buildActivity(WorkoutActivity.class).setup().get();
		// The last chosen type is offered again, and GPS is started for it.
		assertEquals("Running", text(screen, R.id.select_workout_type));
		assertEquals("velrato.cardio.START_GPS", shadowOf(app).getNextStartedService().getAction());
		choose(screen, 520);
		// Choosing type 520 queues no intent.
		assertNull(shadowOf(app).getNextStartedService());
		// A plain click, not press(), keeps the queued start intent for the peek and the press
		// below.
		screen.findViewById(START).performClick();
		assertNull(shadowOf(screen).getLastShownDialogId());
		// No dialog for a type without GPS; its stop request comes first.
		assertEquals("velrato.cardio.STOP_GPS", shadowOf(app).getNextStoppedService().getAction());
		assertEquals(520, shadowOf(app).peekNextStartedService().getIntExtra("EXTRA_ACTIVITY_DEF_ID", 0));
		// end() cleared the service, so a new one is built from this start intent.
		press(screen, 0);
		assertEquals("Pause", text(screen, START));

		// its pause stops the clock too, until resume
		press(screen, START);
		// Type 520 shows as "Treadmill".
		assertEquals("Treadmill paused", notificationText());
		long seconds = WorkoutTrackingService.elapsedSeconds;
		Thread.sleep(1100);
		// While paused, the clock stays on the same second after more than a second of real time.
		assertEquals(seconds, WorkoutTrackingService.elapsedSeconds);
		press(screen, START);
		assertEquals("Treadmill in progress", notificationText());

		// a GPS start that names its own least distance
		service.withIntent(new Intent("velrato.cardio.START_GPS").putExtra("trace.min_distance", 3f).putExtra("trace.min_time", 1000L)).startCommand(0, 9);
		fix(0, 1, 10);
		fix(4, 1, 10);
		// The 4 m step, dropped under the default limit above, now counts in full.
		assertEquals(4, WorkoutTrackingService.distanceMeters, 0.1);
	}
}
