/*
 * Stand-in for the facebook SDK's Session. No sign-in happens here: openForRead ends in
 * CLOSED_LOGIN_FAILED, unless a test has handed a token and expiry to setTestToken; then the
 * session opens with them. Either way the request's callback is told the new state.
 */
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.Date;
import java.util.List;

public class Session
{
	private static Session activeSession;
	private static String testToken;
	private static Date testExpirationDate;

	private SessionState state = SessionState.CREATED;
	private String accessToken;
	private Date expirationDate;

	public Session(Context context)
	{
	}

	/**
	 * For tests: the token and expiry that the next openForRead opens with. A null token makes
	 * sign-in fail again.
	 */
	public static void setTestToken(String token, Date expirationDate)
	{
		testToken = token;
		testExpirationDate = expirationDate;
	}

	public static Session getActiveSession()
	{
		return activeSession;
	}

	public static void setActiveSession(Session session)
	{
		activeSession = session;
	}

	public SessionState getState()
	{
		return state;
	}

	public boolean isOpened()
	{
		return state == SessionState.OPENED || state == SessionState.OPENED_TOKEN_UPDATED;
	}

	public boolean isClosed()
	{
		return state.isClosed();
	}

	/**
	 * Opens with the test token if one was given, else fails; a null request has no callback.
	 */
	public void openForRead(OpenRequest request)
	{
		// Opening settles before this returns, with no OPENING state and no login screen, unlike
		// the facebook SDK, where the callback first hears OPENING and the result comes later.
		if (testToken != null)
		{
			accessToken = testToken;
			expirationDate = testExpirationDate;
			state = SessionState.OPENED;
		}
		else
			state = SessionState.CLOSED_LOGIN_FAILED;
		if (request != null && request.callback != null)
			request.callback.call(this, state, null);
	}

	/** Null unless the session opened. */
	public String getAccessToken()
	{
		return accessToken;
	}

	/** Null unless the session opened. */
	public Date getExpirationDate()
	{
		return expirationDate;
	}

	/**
	 * No callback hears CLOSED here, unlike the SDK, which tells the session's callbacks.
	 */
	public void closeAndClearTokenInformation()
	{
		accessToken = null;
		expirationDate = null;
		state = SessionState.CLOSED;
	}

	/**
	 * No sign-in screen is started here, so there is no result to take.
	 */
	public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data)
	{
	}

	/**
	 * What to ask for when opening, and whom to tell. The permissions are not checked here.
	 */
	public static class OpenRequest
	{
		private ac callback;

		public OpenRequest(Activity activity)
		{
		}

		public OpenRequest setPermissions(List<String> permissions)
		{
			return this;
		}

		public OpenRequest setCallback(ac callback)
		{
			this.callback = callback;
			return this;
		}
	}
}
