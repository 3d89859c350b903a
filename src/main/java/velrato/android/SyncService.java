/*
 * Base for a started service that runs at most one sync at a time on a SyncThread. onStartCommand
 * checks and sets the volatile running flag under the service's lock, and the thread clears it and
 * stops the service when done. Subclasses supply prepareSync, push, pull and isDirty.
 * autoSyncIndicated decides whether an automatic request is due, and the broadcast helpers report
 * progress and errors through LocalBroadcastManager.
 */
package velrato.android;

import android.app.Service;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.content.LocalBroadcastManager;
import android.text.format.DateUtils;

import fenterix.android.common.util.Logger;

public abstract class SyncService extends Service
{
	/**
	 * Volatile because SyncThread clears it from its own thread while onStartCommand reads it.
	 */
	volatile boolean running;
	private Thread syncThread;

	@Override
	public void onCreate () 
	{
		super.onCreate();
		this.running = false;
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		this.running = false;
	}

	@Override
	public int onStartCommand(final Intent intent, int flags, int startId)
	{
		Logger.debug("VitalenceSyncBase", "onStartCommand: " + intent);

		synchronized (this)
		{
			if (this.running)
			{
				// The running thread stops the service when it is done.
				Logger.warn("VitalenceSyncBase", "onStartCommand: sync already running! Exit...");
				// DONT set "this.running = false" here - it is reset by the running thread!
			}
			else
			{
				// set to true in all other cases
				this.running = true;
				int networkType = VelratoAppBase.getNetworkType();
				// -1 is treated as no network; running stays true here until onDestroy clears it
				// after stopSelf.
				if (networkType == -1)
				{
					Logger.warn("VitalenceSyncBase", "onStartCommand: no network! Exit...");
					this.stopSelf();
				}
				else
				{
					final boolean	automatic = intent.getBooleanExtra("velrato.android.sync.AUTOSYNC", false);
					
					Logger.debug("VitalenceSyncBase", "onStartCommand: is autosync request? " + automatic);
					
					this.syncThread = new SyncThread(this, automatic, networkType, intent);
					this.syncThread.start();
					// "this.running=false" will be set by the thread
				}
			}
			// Not sticky: a killed service is not restarted until the next start request.
			return Service.START_NOT_STICKY;
		}
	}
	
	/**
	 * The pull window is checked first and wins outright; a push happens only when the data is
	 * dirty. On mobile, pull comes after 43200000 ms (12 h) and push after 1200000 ms (20 min); on
	 * any other network type, 1800000 ms (30 min) and 30000 ms (30 s). E.g. on Wi-Fi 10 minutes
	 * after the last sync, pull is not due but push is, so the result is isDirty().
	 */
	protected boolean autoSyncIndicated(int networkType)
	{
		boolean pull = false;
		boolean push = false;
		
		final long lastSync = VelratoAppBase.instance.getLastSyncTime("lastsync");
		// Clamped at zero, so a last-sync time in the future counts as just synced.
		final long timeSinceLastSync = Math.max(System.currentTimeMillis() - lastSync, 0);
		final long pullThreshold = (networkType==ConnectivityManager.TYPE_MOBILE?43200000L:1800000L);
		final long pushThreshold = (networkType==ConnectivityManager.TYPE_MOBILE?1200000L:30000L);
		
		Logger.debug("VitalenceSyncBase", 
			"autoSyncIndicated: last sync was " + VelratoAppBase.getRelativeDate(lastSync));
		

		pull = (timeSinceLastSync>pullThreshold);
		Logger.debug("VitalenceSyncBase",
			"autoSyncIndicated: pull threshold reached? " + (pull?"YES":"NO") + 
				", threshold=" + DateUtils.formatElapsedTime(pullThreshold/1000) +
				", " + VelratoAppBase.getRelativeTimeSpan(lastSync, pullThreshold));
	
		if (pull)
			return true;

		push = (timeSinceLastSync>pushThreshold);
		Logger.debug("VitalenceSyncBase",
						"autoSyncIndicated: push threshold reached? " + (push?"YES":"NO") + 
						", threshold=" + DateUtils.formatElapsedTime(pushThreshold/1000) +
						", " + VelratoAppBase.getRelativeTimeSpan(lastSync, pushThreshold));
	
		if (push)
		{
			boolean dirty = isDirty();
			Logger.debug(	"VitalenceSyncBase",
							"autoSyncIndicated: " + (dirty?"":"NOT") + " dirty - do push? " + (dirty?"YES":"NO"));
			return dirty;
		}
		
		return false;
	}

	
	protected abstract void prepareSync();
	/**
	 * A true result makes SyncThread store the current time as lastsync.
	 */
	protected abstract boolean push(Intent intent);
	protected abstract void pull(long lastSync);
	protected abstract boolean isDirty();
	
	protected void broadcastError(int err) {
		Intent actionErr = new Intent("velrato.android.sync.ERROR").putExtra("sync.progress.errorcode", err);
		LocalBroadcastManager.getInstance(this).sendBroadcast(actionErr);
	}
	
	protected void broadcastAction(String action)
	{
		Intent i = new Intent(action);
		LocalBroadcastManager.getInstance(this).sendBroadcast(i);
	}
	
	/**
	 * qty[0] becomes the total and qty[1] the count; further values are ignored, and an empty
	 * array sends only the substate.
	 */
	protected void sendProgress(SyncSubstate substate, int... qty) {
		Intent action = new Intent("velrato.android.sync.PROGRESS");
		action.putExtra("sync.progress.substate", substate);
		if (qty != null)
		{
			if (qty.length >= 1) action.putExtra("sync.progress.total",qty[0]);
			if (qty.length >= 2) action.putExtra("sync.progress.count",qty[1]);
		}
		LocalBroadcastManager.getInstance(this).sendBroadcast(action);
	}
}
