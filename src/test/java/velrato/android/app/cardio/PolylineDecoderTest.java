/*
 * Plain JUnit test of PolylineDecoder.decodePolyline. It decodes into a list that already holds
 * one point, then checks that the same list comes back with that point still first and three
 * decoded points after it, in microdegrees.
 */
package velrato.android.app.cardio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.google.android.maps.GeoPoint;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class PolylineDecoderTest {
	/** Multi-character and negative values, each point a delta from the one before, appended to the given list. */
	@Test
	public void decodesDeltasIntoMicrodegrees() {
		List<GeoPoint> points = new ArrayList<>();
		points.add(new GeoPoint(1, 2));
		// assertSame shows that the method returns the list it was given, not a new one.
		assertSame(points, PolylineDecoder.decodePolyline("_p~iF~ps|U_ulLnnqC_mqNvxq`@", points));
		int[][] expected = { { 1, 2 }, { 38500000, -120200000 }, { 40700000, -120950000 }, { 43252000, -126453000 } };
		assertEquals(expected.length, points.size());
		for (int i = 0; i < expected.length; i++) {
			assertEquals(expected[i][0], points.get(i).getLatitudeE6());
			assertEquals(expected[i][1], points.get(i).getLongitudeE6());
		}
	}
}
