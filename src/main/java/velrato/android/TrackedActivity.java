/*
 * Activity base that sends the user analytics values on every onStart.
 */
package velrato.android;

public abstract class TrackedActivity extends FacebookActivity {
	@Override
	public void onStart() {
		super.onStart();
		AnalyticsTracker.trackUserDimensions();
	}
}
