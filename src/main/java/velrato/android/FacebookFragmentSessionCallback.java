/*
 * Implements com.facebook.ac for FacebookFragmentActivity; its call passes session, state and
 * exception on to that activity's handleSessionState.
 */
package velrato.android;

import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.ac;

class FacebookFragmentSessionCallback implements ac
{
	final FacebookFragmentActivity activity;
	
	FacebookFragmentSessionCallback(FacebookFragmentActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void call(Session session, SessionState state, Exception exception)
	{
		activity.handleSessionState(session, state, exception);
	}
	
}
