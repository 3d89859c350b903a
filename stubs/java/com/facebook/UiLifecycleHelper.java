/*
 * Stand-in for the facebook SDK's UiLifecycleHelper, which follows an activity's lifecycle. Here
 * sign-in is settled within Session.openForRead, so there is nothing to follow.
 */
package com.facebook;

import android.app.Activity;
import android.os.Bundle;

public class UiLifecycleHelper
{
	/**
	 * The callback is dropped here, unlike the SDK's helper, which adds it to the active session.
	 */
	public UiLifecycleHelper(Activity activity, ac callback)
	{
	}

	public void onCreate(Bundle savedInstanceState)
	{
	}

	public void onResume()
	{
	}

	public void onPause()
	{
	}

	public void onSaveInstanceState(Bundle outState)
	{
	}

	public void onDestroy()
	{
	}
}
