/*
 * Stand-in for the facebook SDK's session callback (class ac): told the
 * state a Session has reached.
 */
package com.facebook;

public interface ac
{
	void call(Session session, SessionState state, Exception exception);
}
