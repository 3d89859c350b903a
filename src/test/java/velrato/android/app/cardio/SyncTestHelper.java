/*
 * Static helpers shared by the sync tests. setUp puts a device and a logged-in member in place,
 * network switches the shadowed connection, and workout stores a finished workout. sync starts the
 * sync service on an intent, waits for its thread and returns the local broadcasts the run sent.
 * record must be registered before start so that no broadcast is missed, and sync calls them in
 * that order.
 */
package velrato.android.app.cardio;

import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;

import velrato.android.SyncService;
import velrato.android.VelratoAppBase;

/** The device, the member and the sync runs shared by the sync tests. */
final class SyncTestHelper {
	/**
	 * The member's login, which is also the key that StubServer.account looks the account up by.
	 */
	static final String EMAIL = "member@clubsite.example";

	/** Storage for the avatar, the network (a ConnectivityManager.TYPE_*, or -1 for none), and the member logged in as BasicAuthLoginTask does. */
	static void setUp(int networkType, String password) {
		// Gives the external files directory 1000 total, free and available blocks in the shadow
		// filesystem, so code that asks how much space it has sees room.
		ShadowStatFs.registerStats(RuntimeEnvironment.getApplication().getExternalFilesDir(null), 1000, 1000, 1000);
		network(networkType);
		VelratoAppBase.instance.setEmail(EMAIL);
		VelratoAppBase.instance.setPassword(password);
		VelratoAppBase.prefs.putString("profile.authtype", "authtype.basicauth");
		// The stored login and the API client get the same credentials, so the first request
		// already authenticates.
		VelratoAppBase.apiClient.setBasicCredentials(EMAIL, password);
	}

	static void network(int type) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// A negative type means there is no active network. Any other value becomes a connected
		// network of that type.
		shadowOf(cm).setActiveNetworkInfo(type < 0 ? null
				: ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
	}

	/** A finished workout stored as the workout screen stores it, and uploaded as the sync marks it when serverId > 0. */
	static ActivityRecord workout(int defId, long seconds, long serverId) {
		CardioDatabaseHelper db = CardioApplication.database;
		ActivityRecord workout = new ActivityRecord(defId, 1, null, null);
		// Saved first to get a row id. The workout is then finished at 2.5 m/s with one kcal per 6
		// s, so 1200 s gives 3000 m and 200 kcal.
		db.saveActivity(workout);
		workout.duration = seconds;
		workout.distance = seconds * 2.5;
		workout.avSpeed = 2.5;
		workout.kcal = seconds / 6;
		db.finishActivity(workout);
		// With no server id the next sync treats the workout as new and sends it. With one, it
		// counts as already uploaded.
		if (serverId > 0) {
			db.setActivityInstanceId(workout.id, serverId);
		}
		return workout;
	}

	/** The sync broadcasts from now on, as "STARTED", "COMPLETED" or "ERROR status". */
	static List<String> record() {
		final List<String> seen = new ArrayList<>();
		IntentFilter filter = new IntentFilter("velrato.android.sync.STARTED");
		filter.addAction("velrato.android.sync.COMPLETED");
		filter.addAction("velrato.android.sync.ERROR");
		// The receiver stays registered, so the same list also collects broadcasts from later
		// starts within the test.
		LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Keeps the last segment of the action, so velrato.android.sync.ERROR becomes
				// ERROR.
				String action = intent.getAction().substring(intent.getAction().lastIndexOf('.') + 1);
				// An error code, when present, is appended, as in ERROR 401.
				seen.add(intent.hasExtra("sync.progress.errorcode") ? action + " " + intent.getIntExtra("sync.progress.errorcode", 0) : action);
			}
		}, filter);
		return seen;
	}

	static VitalenceCardioSync start(Intent intent) {
		// Calls create() and then one onStartCommand with start id 1. The service is returned so
		// the caller can wait on it or start it again.
		return Robolectric.buildService(VitalenceCardioSync.class, intent).create().startCommand(0, 1).get();
	}

	/** Waits for the service's sync thread, if it started one, and delivers its broadcasts. */
	static void await(SyncService service) throws Exception {
		// syncThread is a private field of SyncService, read by reflection. A null value means
		// this start began no sync.
		Field thread = SyncService.class.getDeclaredField("syncThread");
		thread.setAccessible(true);
		if (thread.get(service) != null) {
			((Thread) thread.get(service)).join(30000);
		}
		// LocalBroadcastManager delivers broadcasts through the main looper, so idling it after
		// the join hands them to record's receiver.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** One sync on this intent; returns its broadcasts. */
	static List<String> sync(Intent intent) throws Exception {
		List<String> seen = record();
		await(start(intent));
		return seen;
	}
}
