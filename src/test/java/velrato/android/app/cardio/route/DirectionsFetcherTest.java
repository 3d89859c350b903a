/*
 * Checks how DirectionsFetcher turns a list of stops into a request URL, and how it reads back a
 * looped route's total distance and polyline.
 */
package velrato.android.app.cardio.route;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.android.maps.GeoPoint;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import velrato.android.ServerTest;
import velrato.android.app.cardio.PolylineDecoder;

public class DirectionsFetcherTest extends ServerTest {
	@Test
	public void buildsUrlWithWaypointsBetweenOriginAndDestination() {
		// The first stop is the origin and the last the destination; the stops between are joined
		// with an encoded pipe, and with only two stops the waypoints parameter stays empty.
		assertEquals("http://maps.googleapis.com/maps/api/directions/json?origin=a&destination=d&waypoints=b%7Cc&mode=walking&sensor=false",
				DirectionsFetcher.buildUrl(Arrays.asList("a", "b", "c", "d")));
		assertEquals("http://maps.googleapis.com/maps/api/directions/json?origin=a&destination=d&waypoints=&mode=walking&sensor=false",
				DirectionsFetcher.buildUrl(Arrays.asList("a", "d")));
	}

	/** The distance sums every leg; a stop the service cannot place fails the whole route. */
	@Test
	public void readsLoopOverAllLegsAndFailsOnUnknownStop() {
		DirectionsFetcher loop = new DirectionsFetcher(Arrays.asList("0.000000,0.000000", "0.010000,0.000000", "0.010000,0.010000", "0.000000,0.000000"));
		assertFalse(loop.isFailed());
		// Each 0.01° side is about 1112 m, and the diagonal back is about √2 times that, 1573 m;
		// the sum must match within 1 m.
		assertEquals(1112 + 1112 + 1573, loop.getDistance(), 1);
		List<GeoPoint> points = PolylineDecoder.decodePolyline(loop.getPolyline(), null);
		assertEquals(4, points.size());
		// Points are in microdegrees, so 0.01° is 10000.
		assertEquals(10000, points.get(2).getLatitudeE6());
		assertEquals(10000, points.get(2).getLongitudeE6());

		// One unplaceable stop makes isFailed true for the whole route.
		assertTrue(new DirectionsFetcher(Arrays.asList("0.000000,0.000000", "nowhere", "0.000000,0.000000")).isFailed());
	}
}
