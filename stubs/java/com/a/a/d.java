/*
 * Stand-in for the start-up library that the splash screen calls first (com.a.a.d).
 * The app depends on nothing it does, so it does nothing.
 */
package com.a.a;

import android.content.Context;

public class d
{
	public static void a(Context context)
	{
	}
}
