/*
 * Implements com.facebook.ac for FacebookActivity; its call passes session, state and exception on
 * to that activity's handleSessionState.
 */
package velrato.android;

import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.ac;

class FacebookSessionCallback implements ac
{
	final FacebookActivity activity;
	
	FacebookSessionCallback(FacebookActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void call(Session session, SessionState state, Exception exception)
	{
		activity.handleSessionState(session, state, exception);
	}
	
}
