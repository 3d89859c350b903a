/*
 * Stand-in for the analytics library's dispatcher (class v): c() would
 * send what was tracked; here there is nothing to send, so it only logs.
 */
package com.google.analytics.tracking.android;

import android.util.Log;

public class v
{
	private static final v INSTANCE = new v();

	public static v a()
	{
		return INSTANCE;
	}

	public void c()
	{
		Log.d(n.TAG, "dispatch");
	}
}
