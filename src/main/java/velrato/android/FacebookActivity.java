/*
 * Activity base that, only while VelratoAppBase.isFacebookAuth() is true, forwards each lifecycle
 * callback to a UiLifecycleHelper and activity results to the active Session. The helper is given
 * sessionCallback, whose call goes through FacebookSessionCallback to handleSessionState and on to
 * VelratoAppBase. The flag is checked anew in each callback.
 */
package velrato.android;

import android.content.Intent;
import android.os.Bundle;

import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.ac;

public abstract class FacebookActivity extends AnalyticsActivity
{
	protected ac 	sessionCallback = new FacebookSessionCallback(this);
	private UiLifecycleHelper	uiHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The helper is built even when Facebook auth is off; only the forwarded calls depend on
		// the flag.
		this.uiHelper = new UiLifecycleHelper(this, sessionCallback);
		if (VelratoAppBase.isFacebookAuth())		uiHelper.onCreate(savedInstanceState);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		if (VelratoAppBase.isFacebookAuth())		uiHelper.onResume();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		if (VelratoAppBase.isFacebookAuth())		uiHelper.onPause();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		if (VelratoAppBase.isFacebookAuth())		uiHelper.onSaveInstanceState(outState);
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		if (VelratoAppBase.isFacebookAuth())		uiHelper.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		if (VelratoAppBase.isFacebookAuth())
		{
			// Results go straight to the active session; with no session they are dropped.
			Session session = Session.getActiveSession();
			if (session != null)
				session.onActivityResult(this, requestCode, resultCode, data);
		}
	}

	/**
	 * Reached through FacebookSessionCallback.call; subclasses may override it to react before or
	 * instead of VelratoAppBase.
	 */
	protected void handleSessionState(Session session, SessionState state, Exception exception)
	{
		VelratoAppBase.onSessionStateChange(session, state, exception);
	}

}
