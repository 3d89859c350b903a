/*
 * Turns the current user's state into five 0/1 values and passes each, with its index 1 to 5, to
 * the object from n.b(). A user id of 1, which getUserId returns when nobody is authenticated,
 * sets index 3 and clears index 1.
 */
package velrato.android;

import com.google.analytics.tracking.android.bm;
import com.google.analytics.tracking.android.n;

public class AnalyticsTracker {
	public static void trackUserDimensions() {
		bm tracker = n.b();
		tracker.a(3, Long.valueOf(VelratoAppBase.instance.getUserId() == 1 ? 1L : 0L));
		tracker.a(1, Long.valueOf(VelratoAppBase.instance.getUserId() != 1 ? 1L : 0L));
		tracker.a(2, Long.valueOf(VelratoAppBase.instance.isProUser() ? 1L : 0L));
		tracker.a(4, Long.valueOf("authtype.basicauth".equals(VelratoAppBase.prefs.getAuthType()) ? 1L : 0L));
		tracker.a(5, Long.valueOf("authtype.facebook".equals(VelratoAppBase.prefs.getAuthType()) ? 1L : 0L));
	}
}
