/*
 * Map activity base that reports user dimensions to AnalyticsTracker after the superclass start
 * runs.
 */
package velrato.android;

public abstract class TrackedMapActivity extends AnalyticsMapActivity {
	@Override
	public void onStart() {
		super.onStart();
		AnalyticsTracker.trackUserDimensions();
	} // END: TrackedMapActivity.onStart

} // END: class TrackedMapActivity
