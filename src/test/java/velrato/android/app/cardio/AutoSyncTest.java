/*
 * Robolectric tests of automatic sync. They check the yes or no of triggerAutoSync under each
 * setting and network, the History screen's timer sending START_SYNC with the AUTOSYNC extra, and
 * the sync service's own time thresholds. Both tests work through SyncTestHelper, and they read
 * each outcome as the list of broadcasts that one sync run sent.
 */
package velrato.android.app.cardio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static velrato.android.app.cardio.SyncTestHelper.network;
import static velrato.android.app.cardio.SyncTestHelper.setUp;
import static velrato.android.app.cardio.SyncTestHelper.sync;
import static velrato.android.app.cardio.SyncTestHelper.workout;

import android.content.Intent;
import android.net.ConnectivityManager;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import velrato.android.ServerTest;
import velrato.android.VelratoAppBase;
import velrato.android.app.cardio.ui.History;

/** Automatic sync: the timer's start and its rules (settings, account error, network, thresholds, dirty data). */
public class AutoSyncTest extends ServerTest {
	/**
	 * The broadcasts of a sync that ran to the end. An empty list means the service declined to
	 * sync.
	 */
	private static final List<String> RAN = List.of("STARTED", "COMPLETED");

	@Test
	public void timerStartsAutomaticSyncAsSettingsAllow() throws Exception {
		// On a mobile network with no wifi-only rule, the first check passes, so sync is allowed
		// by default.
		setUp(ConnectivityManager.TYPE_MOBILE, "runner123");
		assertTrue(VelratoAppBase.triggerAutoSync());
		VelratoAppBase.prefs.putBoolean("sync.wifionly", true);
		assertFalse(VelratoAppBase.triggerAutoSync());
		network(ConnectivityManager.TYPE_WIFI);
		assertTrue(VelratoAppBase.triggerAutoSync());
		// The account error flag blocks automatic sync even on wifi. It is removed rather than set
		// to false, which restores the default.
		VelratoAppBase.prefs.putBoolean("acount_error", true);
		assertFalse(VelratoAppBase.triggerAutoSync());
		VelratoAppBase.prefs.remove("acount_error");
		// A value of -1 makes network() clear the active network, which leaves no connection at
		// all.
		network(-1);
		assertFalse(VelratoAppBase.triggerAutoSync());
		network(ConnectivityManager.TYPE_WIFI);
		VelratoAppBase.prefs.putBoolean("sync.enabled", false);
		assertFalse(VelratoAppBase.triggerAutoSync());

		// the History screen arms the timer; its first check comes after 3 s
		VelratoAppBase.prefs.putBoolean("sync.enabled", true);
		long armed = System.currentTimeMillis();
		ActivityController<History> controller = Robolectric.buildActivity(History.class).setup();
		Intent intent = null;
		// Polls every 100 ms on the wall clock, for at most 10 s, until the timer's service start
		// shows up.
		while (intent == null && System.currentTimeMillis() - armed < 10000) {
			Thread.sleep(100);
			intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		}
		controller.pause();
		// At least 3000 ms passed before the intent appeared, which shows the first check was not
		// immediate.
		assertTrue(System.currentTimeMillis() - armed >= 3000);
		assertEquals("velrato.android.cardio.sync.START_SYNC", intent.getAction());
		assertTrue(intent.getBooleanExtra("velrato.android.sync.AUTOSYNC", false));
	}

	@Test
	public void automaticSyncRunsOnlyPastThresholds() throws Exception {
		setUp(ConnectivityManager.TYPE_WIFI, "runner123");
		// nothing to send: a pull is due after 30 min on wifi, after 12 h on mobile
		assertEquals(List.of(), autoSync(ConnectivityManager.TYPE_WIFI, 10));
		// Mobile at 31 minutes is still under the 12-hour pull threshold, so nothing runs.
		assertEquals(List.of(), autoSync(ConnectivityManager.TYPE_MOBILE, 31));
		// Wifi at 31 minutes is past the 30-minute pull threshold, so the sync runs.
		assertEquals(RAN, autoSync(ConnectivityManager.TYPE_WIFI, 31));
		// a new workout to send: a push is due after 20 min on mobile, after 30 s on wifi
		workout(511, 1200, 0);
		// A new workout is waiting, but mobile at 10 minutes is under the 20-minute push
		// threshold, so nothing is sent.
		assertEquals(List.of(), autoSync(ConnectivityManager.TYPE_MOBILE, 10));
		// At 21 minutes on mobile the push threshold is passed, and this sync uploads the workout.
		assertEquals(RAN, autoSync(ConnectivityManager.TYPE_MOBILE, 21));
		// The previous run sent the first workout, so a fresh one is added to keep a push due.
		workout(511, 1200, 0);
		// On wifi, one minute is well past the 30-second push threshold.
		assertEquals(RAN, autoSync(ConnectivityManager.TYPE_WIFI, 1));
		// a sync started by hand runs whenever asked
		assertEquals(RAN, sync(new Intent("velrato.android.cardio.sync.START_SYNC")));
	}

	/**
	 * Sets the network and backdates the last sync time by minutes times 60000 ms (31 gives
	 * 1,860,000 ms). It then runs one sync with AUTOSYNC true and returns that run's broadcasts.
	 */
	private static List<String> autoSync(int networkType, long minutesSinceLastSync) throws Exception {
		network(networkType);
		VelratoAppBase.instance.setLastSyncTime("lastsync", System.currentTimeMillis() - minutesSinceLastSync * 60000);
		return sync(new Intent("velrato.android.cardio.sync.START_SYNC").putExtra("velrato.android.sync.AUTOSYNC", true));
	}
}
