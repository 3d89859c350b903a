/*
 * Activity base that, after each superclass onStart and onStop, hands itself to the analytics
 * library's n.a() object.
 */
package velrato.android;

import android.app.Activity;

public abstract class AnalyticsActivity extends Activity
{
	@Override
	public void onStart()
	{
		super.onStart();
		com.google.analytics.tracking.android.n.a().a(this);
	}
	
	@Override
	public void onStop()
	{
		super.onStop();
		com.google.analytics.tracking.android.n.a().b(this);
	}
}
