/*
 * Runs the generate and create route screens from the intents they are started with. Taps go in as
 * real touch events on the map, and the server answers the route requests in the background, which
 * waitFor pumps until the finished button enables. Each decoded route is checked against the
 * tapped or located points, against a flat-distance sum and against the lines the map draws.
 * Separate cases cover closing, cancelling and the toast shown when the address lookup fails.
 */
package velrato.android.app.cardio.ui.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.location.Location;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.server.StubServer;
import velrato.android.ServerTest;
import velrato.android.VelratoAppBase;
import velrato.android.app.cardio.PolylineDecoder;
import velrato.android.app.cardio.R;
import velrato.android.app.cardio.WorkoutTrackingService;

/**
 * The two route screens, from the intents SelectWorkoutActivity starts them with, driven by taps
 * on the map and through the maps web services stand-in.
 */
public class RouteScreensTest extends ServerTest {
	@Test
	public void generatesRoundRouteOfChosenDistanceFromTappedStart() throws Exception {
		// An intent with distance 5 yields the title "Round route of 5 km" in metric.
		GenerateWorkoutRoute screen = Robolectric.buildActivity(GenerateWorkoutRoute.class, generateIntent(5)).setup().get();
		assertEquals("Round route of 5 km", title(screen));
		// Generate stays disabled until a start point is tapped.
		assertFalse(screen.generateButton.isEnabled());
		GeoPoint start = tap(screen.mapView, 100, 120);
		assertTrue(screen.generateButton.isEnabled());

		screen.generateButton.performClick();
		// Generation runs in the background, and finished enables only once the encoded route is
		// ready.
		waitFor(() -> screen.finishedButton.isEnabled());
		List<GeoPoint> route = PolylineDecoder.decodePolyline(screen.encodedRoute, null);
		assertNear(start, route.get(0));
		assertNear(start, route.get(route.size() - 1));
		double km = 0;
		for (int i = 1; i < route.size(); i++)
			km += km(route.get(i - 1), route.get(i));
		// For a 5 km request, the flat sum of straight segments must fall between 3.7 and 4.05 km.
		assertTrue("" + km, km > 3.7 && km < 4.05);
		assertDrawnAndFitted(screen.mapView, route);

		screen.finishedButton.performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		assertEquals(screen.encodedRoute, shadowOf(screen).getResultIntent().getStringExtra("EXTRA_WORKOUT_ROUTE"));
		assertTrue(screen.isFinishing());
	}

	@Test
	public void createsLoopThroughTappedWaypoints() throws Exception {
		CreateWorkoutRoute screen = Robolectric.buildActivity(CreateWorkoutRoute.class,
				new Intent(RuntimeEnvironment.getApplication(), CreateWorkoutRoute.class)).setup().get();
		MapView map = screen.mapView;
		tap(map, 60, 60);
		GeoPoint b = tap(map, 260, 60);
		// Two waypoints leave generate disabled, and a third enables it.
		assertFalse(screen.generateButton.isEnabled());
		tap(map, 160, 250);
		assertTrue(screen.generateButton.isEnabled());
		// Adds a waypoint at this pixel so the next tap on the same pixel can remove it.
		tap(map, 160, 150);
		tap(map, 160, 150); // removes that waypoint
		tap(map, 60, 60); // the start stays

		screen.generateButton.performClick();
		waitFor(() -> screen.finishedButton.isEnabled());
		screen.onBackPressed(); // removes the last waypoint
		// Back invalidates the generated route, and with only two waypoints left, generate is
		// disabled too.
		assertFalse(screen.finishedButton.isEnabled());
		assertFalse(screen.generateButton.isEnabled());
		GeoPoint c = tap(map, 200, 280);
		screen.generateButton.performClick();
		waitFor(() -> screen.finishedButton.isEnabled());
		// 0.0005 and -0.0004 degrees are 500 and -400 in E6 units, the point s below.
		myLocation(screen, 0.0005, -0.0004); // moves the start
		assertFalse(screen.finishedButton.isEnabled());
		screen.generateButton.performClick();
		waitFor(() -> screen.finishedButton.isEnabled());

		GeoPoint s = new GeoPoint(500, -400);
		List<GeoPoint> route = PolylineDecoder.decodePolyline(screen.encodedRoute, null);
		// The route holds exactly the waypoints: the moved start, b, c and the start again.
		assertEquals(4, route.size());
		assertNear(s, route.get(0));
		assertNear(b, route.get(1));
		assertNear(c, route.get(2));
		assertNear(s, route.get(3));
		double metres = 1000 * (km(s, b) + km(b, c) + km(c, s));
		// The title reads "Route: <metres> m", and the regex strips it down to the number, which
		// must be within 3 m of the flat sum.
		assertEquals(metres, Double.parseDouble(title(screen).replaceAll("Route: (.*) m", "$1")), 3);
		assertDrawnAndFitted(map, route);
		screen.finishedButton.performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		assertEquals(screen.encodedRoute, shadowOf(screen).getResultIntent().getStringExtra("EXTRA_WORKOUT_ROUTE"));
	}

	@Test
	public void screensCloseCancelAndReportUnknownAddress() throws Exception {
		// A distance of 0 makes the generate screen finish as soon as it is set up.
		assertTrue(Robolectric.buildActivity(GenerateWorkoutRoute.class, generateIntent(0)).setup().get().isFinishing());

		VelratoAppBase.prefs.setLengthUsesMetric(false);
		GenerateWorkoutRoute generate = Robolectric.buildActivity(GenerateWorkoutRoute.class, generateIntent(5)).setup().get();
		assertEquals("Round route of 5 mi", title(generate));
		myLocation(generate, 0.001, 0.002);
		// 0.002 degrees of longitude is 2000 in E6 units, so My location set the start from the
		// last location.
		assertEquals(2000, generate.selectedPoint.getLongitudeE6());
		assertTrue(generate.generateButton.isEnabled());
		// The finally block restarts the server on port 80 even when an assertion fails, so later
		// tests still reach it.
		StubServer.stop(); // no address for any point
		try {
			generate.generateButton.performClick();
			waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		}
		finally {
			StubServer.start(80);
		}
		assertEquals("The address could not be found.", ShadowToast.getTextOfLatestToast());
		assertFalse(generate.finishedButton.isEnabled());
		generate.onBackPressed();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(generate).getResultCode());
		assertTrue(generate.isFinishing());

		CreateWorkoutRoute create = Robolectric.buildActivity(CreateWorkoutRoute.class).setup().get();
		tap(create.mapView, 100, 100);
		tap(create.mapView, 200, 100);
		// Back removes waypoints first, and the screen only cancels and finishes once a single
		// waypoint is left.
		create.onBackPressed();
		assertFalse(create.isFinishing());
		create.onBackPressed();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(create).getResultCode());
		assertTrue(create.isFinishing());
	}

	static Intent generateIntent(int distance) {
		// as StartRouteClickListener starts it
		return new Intent(RuntimeEnvironment.getApplication(), GenerateWorkoutRoute.class).putExtra("EXTRA_DISTANCE", distance);
	}

	static String title(Activity screen) {
		return ((TextView) screen.findViewById(R.id.title)).getText().toString();
	}

	/** The My location button, with a last GPS fix at the given degrees. */
	static void myLocation(MapActivityBase screen, double latitude, double longitude) {
		// The static last location is set just for this click and then cleared, so later tests
		// start without one.
		Location fix = new Location("gps");
		fix.setLatitude(latitude);
		fix.setLongitude(longitude);
		WorkoutTrackingService.lastLocation = fix;
		screen.clickedMyLocation(null);
		WorkoutTrackingService.lastLocation = null;
	}

	/** A tap (down and up) at a pixel of the map; returns the point under it. */
	static GeoPoint tap(MapView map, int x, int y) {
		// Converting before dispatch returns the point under the pixel at the current projection,
		// before the tap can change anything.
		GeoPoint point = map.getProjection().fromPixels(x, y);
		long now = SystemClock.uptimeMillis();
		map.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		map.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
		// Moving past the double-tap timeout lets the tap count as single, so the next tap is not
		// read as its second half.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getDoubleTapTimeout() + 50));
		return point;
	}

	/** Runs the main looper while background work goes on, until done holds. */
	static void waitFor(BooleanSupplier done) throws InterruptedException {
		// At most 500 rounds of idle plus 10 ms, about five seconds, before the assertion fails.
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertTrue(done.getAsBoolean());
	}

	/** Equal to the polyline's precision (1e-5 degrees). */
	static void assertNear(GeoPoint expected, GeoPoint actual) {
		// A tolerance of 10 E6 units is 1e-5 degrees.
		assertEquals(expected.getLatitudeE6(), actual.getLatitudeE6(), 10);
		assertEquals(expected.getLongitudeE6(), actual.getLongitudeE6(), 10);
	}

	/** Flat distance near the equator, where the map starts. */
	static double km(GeoPoint a, GeoPoint b) {
		// For example, 1000 E6 units on either axis is 0.001 degrees, about 0.111 km.
		return Math.hypot(a.getLatitudeE6() - b.getLatitudeE6(), a.getLongitudeE6() - b.getLongitudeE6()) / 1e6 * 111.195;
	}

	/** The map draws the route as lines between its points, all of them in view. */
	static void assertDrawnAndFitted(MapView map, List<GeoPoint> route) {
		List<Point> pixels = new ArrayList<>();
		for (GeoPoint point : route) {
			Point pixel = map.getProjection().toPixels(point, null);
			assertTrue(pixel.x >= 0 && pixel.x <= map.getWidth() && pixel.y >= 0 && pixel.y <= map.getHeight());
			pixels.add(pixel);
		}
		List<Point> lines = new ArrayList<>();
		// The Canvas subclass only records the endpoints of each drawLine call, so the map's
		// drawing can be inspected without rendering it.
		map.draw(new Canvas() {
			@Override
			public void drawLine(float startX, float startY, float stopX, float stopY, Paint paint) {
				lines.add(new Point((int) startX, (int) startY));
				lines.add(new Point((int) stopX, (int) stopY));
			}
		});
		// n points make n-1 segments with two endpoints each, so any other drawLine call in the
		// same pass breaks this count.
		assertEquals(2 * (route.size() - 1), lines.size());
		assertEquals(pixels.get(0), lines.get(0));
		assertEquals(pixels.get(route.size() - 1), lines.get(lines.size() - 1));
	}
}
