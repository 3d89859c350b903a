/*
 * Stand-in for the analytics library's tracker (class bm): logs the custom
 * dimensions and events it is given.
 */
package com.google.analytics.tracking.android;

import android.util.Log;

public class bm
{
	bm()
	{
	}

	/** Sets a custom dimension. */
	public void a(int index, Long value)
	{
		Log.d(n.TAG, "dimension " + index + "=" + value);
	}

	/** An event. */
	public void a(String category, String action, String label, long value)
	{
		Log.d(n.TAG, "event " + category + "/" + action + "/" + label + "/" + value);
	}

	/** An event, logged like the one above. */
	public void c(String category, String action, String label, long value)
	{
		Log.d(n.TAG, "event " + category + "/" + action + "/" + label + "/" + value);
	}
}
