/*
 * Stand-in for the analytics library's entry point (class n): a() gives
 * the screen start/stop reporter, b() the tracker. Nothing is sent anywhere; screens are logged.
 */
package com.google.analytics.tracking.android;

import android.app.Activity;
import android.util.Log;

public class n
{
	static final String TAG = "Analytics";
	private static final n INSTANCE = new n();
	private static final bm TRACKER = new bm();

	public static n a()
	{
		return INSTANCE;
	}

	public static bm b()
	{
		return TRACKER;
	}

	/** A screen started. */
	public void a(Activity activity)
	{
		Log.d(TAG, "start " + activity.getClass().getSimpleName());
	}

	/** A screen stopped. */
	public void b(Activity activity)
	{
		Log.d(TAG, "stop " + activity.getClass().getSimpleName());
	}
}
