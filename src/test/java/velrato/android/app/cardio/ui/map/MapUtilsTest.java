/*
 * Checks MapUtils.zoomToFit against a real MapView projection laid out at 320 by 300 pixels,
 * reading back pixel positions after each call. The first call must centre on the middle of the
 * points' box and choose a zoom at which their span fits within 1/1.2 of the width. The second
 * call passes false, so it must only recentre and leave the scale unchanged.
 */
package velrato.android.app.cardio.ui.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Point;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.Projection;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MapUtilsTest {
	/**
	 * Centres on the middle of the points' box (not their mean, which a crowd of points pulls
	 * aside), zooms so their span takes at most 1/1.2 of the view, and keeps the zoom when told not to.
	 */
	@Test
	public void zoomToFitCentresOnBoxAndFitsSpanWithMargin() {
		MapView map = new MapView(RuntimeEnvironment.getApplication(), "key");
		// This layout puts the centre pixel at (160, 150).
		map.layout(0, 0, 320, 300);
		Projection projection = map.getProjection();
		GeoPoint a = new GeoPoint(80000000, 10000000), b = new GeoPoint(80021000, 10050000);
		// With three copies of a and one b, the mean sits near a while the box centre sits midway,
		// so the midpoint checks below tell the two apart.
		MapUtils.zoomToFit(map.getController(), Arrays.asList(a, a, a, b), true);
		Point pa = projection.toPixels(a, null), pb = projection.toPixels(b, null);
		assertEquals(160, (pa.x + pb.x) / 2.0, 1);
		assertEquals(150, (pa.y + pb.y) / 2.0, 1);
		int width = pb.x - pa.x;
		// The width must be at most 320/1.2, about 267 px, and above 320/2.4, about 133 px. Each
		// map zoom level doubles the scale, so this pins the closest zoom that still fits.
		assertTrue("" + width, width <= 320 / 1.2 && width > 320 / 2.4);

		GeoPoint c = new GeoPoint(80010000, 10010000);
		// With false, c lands on the centre pixel while the a to b width stays within one pixel of
		// the earlier value.
		MapUtils.zoomToFit(map.getController(), Arrays.asList(c), false);
		assertEquals(new Point(160, 150), projection.toPixels(c, null));
		assertEquals(width, projection.toPixels(b, null).x - projection.toPixels(a, null).x, 1);
	}
}
