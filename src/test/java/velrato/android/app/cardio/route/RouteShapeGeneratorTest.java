/*
 * Draws 300 random shapes for a 10 km route and checks that each closes on its start instance, has
 * 3 or 4 corners and measures between 7.4 and 8.0 km by great-circle distance.
 */
package velrato.android.app.cardio.route;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.google.android.maps.GeoPoint;

import java.util.List;

import org.junit.Test;

public class RouteShapeGeneratorTest {
	/**
	 * Every shape starts and ends at the start and, with 3 or 4 corners in steps of distance/10
	 * (rectangles and diamonds) or distance/8, is 0.8 or 0.75 of the distance around as the crow
	 * flies, leaving the rest to the roads.
	 */
	@Test
	public void shapesCloseAtStartAndMeasureTheirStepsFromTheDistance() {
		GeoPoint start = new GeoPoint(52000000, 4000000);
		double shortest = Double.MAX_VALUE, longest = 0;
		for (int i = 0; i < 300; i++) {
			List<GeoPoint> shape = RouteShapeGenerator.buildShape(10, start);
			assertSame(start, shape.get(0));
			assertSame(start, shape.get(shape.size() - 1));
			// Start, 3 or 4 corners, then start again.
			assertTrue(shape.size() == 5 || shape.size() == 6);
			double km = 0;
			for (int j = 1; j < shape.size(); j++)
				km += haversineKm(shape.get(j - 1), shape.get(j));
			// The sum of straight legs between consecutive points, in km.
			assertTrue("" + km, km > 7.4 && km < 8.0);
			shortest = Math.min(shortest, km);
			longest = Math.max(longest, km);
		}
		// Over 300 draws, shapes near both ends of the range must turn up.
		assertTrue(shortest < 7.6 && longest > 7.85);
	}

	private static double haversineKm(GeoPoint a, GeoPoint b) {
		double lat1 = Math.toRadians(a.getLatitudeE6() / 1e6), lat2 = Math.toRadians(b.getLatitudeE6() / 1e6);
		double dLng = Math.toRadians((b.getLongitudeE6() - a.getLongitudeE6()) / 1e6);
		double h = Math.pow(Math.sin((lat2 - lat1) / 2), 2) + Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin(dLng / 2), 2);
		// Haversine formula with an earth radius of 6371 km.
		return 2 * 6371 * Math.asin(Math.sqrt(h));
	}
}
