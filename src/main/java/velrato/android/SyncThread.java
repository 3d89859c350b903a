package velrato.android;

import android.content.Intent;

import com.facebook.Session;

/**
 * Performs one sync for SyncService and clears its running flag when it finishes.
 */
class SyncThread extends Thread 
{
	final boolean automatic;
	final int networkType;
	final Intent intent;
	final SyncService service;
	
	SyncThread(SyncService service, final boolean automatic, final int networkType, final Intent intent)
	{
		super();
		this.service = service;
		this.automatic = automatic;
		this.networkType = networkType;
		this.intent = intent;
	}
	
	public void run()
	{
		// AUTOSYNC: Check if a real sync should be done or if it should be skipped completely
		if (!this.automatic || service.autoSyncIndicated(this.networkType))
		{
			// prepareSync runs before the credentials are refreshed and before push.
			service.prepareSync();

			com.google.analytics.tracking.android.v.a().c();

			// -- start sync
			// first check if we don't use fb, otherwise verify that the current fb session is valid
			if ("authtype.facebook".equals(VelratoAppBase.apiClient.getAuthType()))
			{
				// The API client gets the session's current token and expiry before every facebook
				// sync, so a token changed since the last sync is picked up.
				final Session session = Session.getActiveSession();					
				if (session != null)
				{
					// try to get the current token and expiration time for a fully valid session
					final String token = session.getAccessToken();
					final long expires = session.getExpirationDate().getTime();
					
					// configure our api client with what we've got
					VelratoAppBase.apiClient.setFacebookCredentials(token, expires);
				}
				else
				{
					// fb session invalid: do not try to execute sync
					service.stopSelf();
					return;
				}
			}
			
			// -- execute the sync
			if (service.push(this.intent))
			{
				// The last sync time advances only when push reports success, so a failed push is
				// tried again at the next automatic check.
				final long now = System.currentTimeMillis();
				VelratoAppBase.instance.setLastSyncTime("lastsync", now);
			}

			service.stopSelf();
		}
		else
		{
			// no sync due: nothing is left for the service to do
			service.stopSelf();
		}
		service.running = false;
	}
}
