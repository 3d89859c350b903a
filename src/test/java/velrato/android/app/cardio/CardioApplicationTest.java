/*
 * Checks CardioApplication's static rules for MET, calories, imperial formatting and GPS need.
 * Each expected value is written as the formula it should equal.
 */
package velrato.android.app.cardio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import velrato.android.VelratoAppBase;

/**
 * The calorie, distance and speed rules the workout screens show.
 */
@RunWith(RobolectricTestRunner.class)
public class CardioApplicationTest {
	@Test
	public void calorieDistanceAndSpeedRules() {
		// MET: from the resources, or from the speed for running (511) and cycling (512)
		assertEquals(3.5, CardioApplication.getActivityMet(510, 9), 1e-9);
		// Running MET is linear in km/h. Here 2.5 m/s is 9 km/h, so 9 × 0.964286 + 0.857143 ≈
		// 9.536.
		assertEquals(9 * 0.964286 + 0.857143, CardioApplication.getActivityMet(511, 2.5), 1e-9);
		// Cycling MET is quadratic in km/h. The speed passed is 20 km/h in m/s, and 6.26668 +
		// 3.91539 − 2.72618 ≈ 7.456.
		assertEquals(20 * 0.0156667 * 20 + 3.91539 - 0.136309 * 20, CardioApplication.getActivityMet(512, 20 / 3.6), 1e-9);

		// kcal: 75 kg when no weight is stored, times MET, times hours; at most 5000
		assertEquals(300, CardioApplication.caloriesBurned(8, 1800));
		// 75 × 20 × 10 h = 15000, which the cap cuts to 5000.
		assertEquals(5000, CardioApplication.caloriesBurned(20, 36000));

		// imperial units (the screens show metric ones)
		Context context = RuntimeEnvironment.getApplication();
		VelratoAppBase.prefs.setLengthUsesMetric(false);
		// 500 m is about 1640 ft. The unit changes from feet to miles between 1608 m and 1609 m.
		assertEquals("1640 ft", CardioApplication.formatDistance(context, 500));
		assertEquals("ft", CardioApplication.getDistanceUnit(context, 1608));
		assertEquals("1.00 mi", CardioApplication.formatDistance(context, 1609));
		assertEquals("mi", CardioApplication.getDistanceUnit(context, 1609));
		// 2.5 m/s is about 5.59 mph, shown with one decimal place.
		assertEquals("5.6 mph", CardioApplication.formatSpeed(context, 2.5, true));

		// a type that is not loaded (an old or unknown id) needs no GPS
		assertFalse(CardioApplication.isGpsActivity(1));
	}
}
