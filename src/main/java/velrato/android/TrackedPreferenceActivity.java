package velrato.android;

public abstract class TrackedPreferenceActivity extends AnalyticsMapActivity {
	@Override
	public void onStart() {
		super.onStart();
		AnalyticsTracker.trackUserDimensions();
	} // END: TrackedPreferenceActivity.onStart

} // END: class TrackedPreferenceActivity
