/*
 * Fragment activity base that sends the user analytics values on every onStart.
 */
package velrato.android;

public abstract class TrackedFragmentActivity extends FacebookFragmentActivity {
	@Override
	public void onStart() {
		super.onStart();
		AnalyticsTracker.trackUserDimensions();
	}
}
