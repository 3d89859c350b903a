/*
 * Robolectric tests of the sync service against HTTP servers. They cover a full sync started from
 * the History sync icon, checked on the server account and in the local database and preferences.
 * They also cover a failing step and the dialogs History shows for it, 404 answers for each kind
 * of upload, and starts refused while a sync runs or when there is no network. Most tests talk to
 * StubServer on port 80, while scripted points the API client at a second server on port 8081 that
 * answers each call with a chosen status and logs it.
 */
package velrato.android.app.cardio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static velrato.android.app.cardio.SyncTestHelper.EMAIL;
import static velrato.android.app.cardio.SyncTestHelper.await;
import static velrato.android.app.cardio.SyncTestHelper.network;
import static velrato.android.app.cardio.SyncTestHelper.record;
import static velrato.android.app.cardio.SyncTestHelper.setUp;
import static velrato.android.app.cardio.SyncTestHelper.start;
import static velrato.android.app.cardio.SyncTestHelper.sync;
import static velrato.android.app.cardio.SyncTestHelper.workout;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.server.StubServer;
import velrato.android.ApiClient;
import velrato.android.AssetLoader;
import velrato.android.ServerTest;
import velrato.android.VelratoAppBase;
import velrato.android.app.cardio.ui.History;

/** The sync with the club's web API: a full sync from the History screen, then its steps' failures, 404s and starts. */
public class VitalenceCardioSyncTest extends ServerTest {
	/**
	 * The manual sync intent. It has no AUTOSYNC extra, so the time thresholds do not apply.
	 */
	private static final Intent START = new Intent("velrato.android.cardio.sync.START_SYNC");

	/**
	 * Created by scripted, and null in tests that do not call it.
	 */
	private HttpServer scripted;

	@After
	public void resetServers() {
		// StubServer lives for the whole class, so its accounts are reset between tests. The
		// scripted server is stopped so that port 8081 is free for the next bind.
		StubServer.reset();
		if (scripted != null) {
			scripted.stop(0);
		}
	}

	@Test
	public void historySyncButtonSyncsProfileAndWorkouts() throws Exception {
		setUp(ConnectivityManager.TYPE_WIFI, "runner123");
		CardioDatabaseHelper db = CardioApplication.database;
		// An uploaded workout, server id 1001, that is deleted here. The sync must delete it on
		// the server and then drop the row.
		long deleted = workout(511, 1800, 1001).id;
		db.markActivityDeleted(deleted);
		// Uploaded as 1002 and then edited to 4000 s, so the server should end up with the edited
		// duration.
		ActivityRecord changed = workout(512, 3600, 1002);
		changed.duration = 4000;
		db.finishActivity(changed);
		// the schema upgrade to version 4 is the app's way of marking uploaded workouts changed
		db.onUpgrade(db.getWritableDatabase(), 3, 4);
		// A new workout with no server id. The assertions expect the server to number it 1003.
		long added = workout(511, 1200, 0).id;
		// Imperial units, which reach the server as length_unit inch.
		VelratoAppBase.prefs.setLengthUsesMetric(false);

		ActivityController<History> controller = Robolectric.buildActivity(History.class).setup();
		View icon = controller.get().findViewById(R.id.sync_animation);
		icon.performClick();
		Intent intent = shadowOf(controller.get()).getNextStartedService();
		// The icon click started an implicit intent, and this checks that it resolves to the sync
		// service.
		assertEquals(VitalenceCardioSync.class.getName(), controller.get().getPackageManager().resolveService(intent, 0).serviceInfo.name);
		// sync runs that intent on a new service instance and waits for its thread.
		assertEquals(List.of("STARTED", "COMPLETED"), sync(intent));
		controller.pause();

		JSONObject account = new JSONObject(StubServer.account(EMAIL));
		assertEquals("inch", account.getString("length_unit"));
		Map<Long, Long> durations = new HashMap<>();
		JSONArray activities = account.getJSONArray("activities");
		for (int i = 0; i < activities.length(); i++) {
			durations.put(activities.getJSONObject(i).getLong("act_inst_id"), activities.getJSONObject(i).getLong("duration"));
			// the edit time goes with each workout, in seconds
			assertTrue(activities.getJSONObject(i).getLong("timestamp_edit") > 1000000000L);
		}
		// Only 1002 and 1003 remain. 1001 was deleted, 1002 carries the edited 4000 s, and 1003
		// holds the new 1200 s workout.
		assertEquals(Map.of(1002L, 4000L, 1003L, 1200L), durations);

		// Locally, the deleted row is gone, the new row has its server id, and nothing is left to
		// sync. The profile and the imperial setting came back, the avatar is cached, and a sync
		// time is stored.
		assertNull(db.getActivity(deleted));
		assertEquals(1003, db.getActivity(added).activityInstId);
		assertFalse(db.needsSync());
		assertEquals("Sam Member", VelratoAppBase.prefs.getString("profile.fullname"));
		assertFalse(VelratoAppBase.prefs.isLengthUsesMetric());
		assertTrue(AssetLoader.isAssetCached("member_avatar.png"));
		assertTrue(VelratoAppBase.instance.getLastSyncTime("lastsync") > 0);
	}

	@Test
	public void failingStepStopsTheRestAndReportsItsStatus() throws Exception {
		// the server refuses the password: the profile step fails with 401
		setUp(ConnectivityManager.TYPE_WIFI, "wrong");
		// A deleted uploaded workout gives the sync a DELETE to send after the profile step.
		CardioApplication.database.markActivityDeleted(workout(511, 1800, 1001).id);
		ActivityController<History> controller = Robolectric.buildActivity(History.class).setup();
		History history = controller.get();
		ImageView icon = history.findViewById(R.id.sync_animation);
		icon.performClick();
		// The run stops at the profile step's 401, so the only broadcasts are STARTED and the
		// error.
		assertEquals(List.of("STARTED", "ERROR 401"), sync(shadowOf(history).getNextStartedService()));
		assertTrue(VelratoAppBase.prefs.getBoolean("acount_error"));
		// Nothing after the profile step ran. The delete is still pending locally and on the
		// server, and no sync time was stored.
		assertEquals(List.of(1001L), CardioApplication.database.getDeletedActivityInstanceIds());
		assertTrue(StubServer.account(EMAIL).contains("\"act_inst_id\":1001"));
		assertEquals(0, VelratoAppBase.instance.getLastSyncTime("lastsync"));

		// the History screen shows the error; its button opens dialog 1001, whose Close resets the icon
		assertEquals(R.drawable.sync_error, shadowOf(icon.getDrawable()).getCreatedFromResId());
		// While the error shows, a click opens dialog 1001 instead of starting a sync.
		icon.performClick();
		assertNull(shadowOf(history).getNextStartedService());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(history.getString(R.string.sync_status_error_auth), shadowOf(dialog).getMessage());
		// The neutral button is Close. Idling the looper lets the dismissal and the icon reset
		// complete.
		dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
		assertEquals(R.drawable.sync_icon, shadowOf(icon.getDrawable()).getCreatedFromResId());
		icon.performClick();
		// With the icon reset, a click starts a sync again.
		assertEquals(START.getAction(), shadowOf(history).getNextStartedService().getAction());

		// a later step fails: the steps after it send nothing, and the dialog shows this error
		List<String> calls = scripted(Map.of("DELETE /v1/activity/1001", 500));
		// A new workout gives the sync a PUT that would come after the failing DELETE.
		long added = workout(511, 1200, 0).id;
		// The scripted server ignores the wrong password and accepts the profile step, but answers
		// the delete with 500, so the run ends there.
		assertEquals(List.of("STARTED", "ERROR 500"), sync(START));
		// The calls stop at the failing DELETE, and the PUT for the new workout is never sent.
		assertEquals(List.of("GET /v1/user/current", "DELETE /v1/activity/1001"), calls);
		// The new workout stays unsynced, and again no sync time is stored.
		assertEquals(List.of(added), CardioApplication.database.getUnsyncedActivityInstanceIds());
		assertEquals(0, VelratoAppBase.instance.getLastSyncTime("lastsync"));
		shadowOf(Looper.getMainLooper()).idle();
		icon.performClick();
		// The dialog now shows the generic message for 500, replacing the earlier authentication
		// message.
		assertEquals(history.getString(R.string.sync_status_error_generic), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		controller.pause();
	}

	@Test
	public void notFoundDropsDeletedAndNewWorkoutsAndKeepsChangedOnesDirty() throws Exception {
		setUp(ConnectivityManager.TYPE_WIFI, "runner123");
		// Every upload path answers 404. This covers the delete of 1001, the PUT for a new workout
		// and the PUT for the changed workout 1002.
		List<String> calls = scripted(Map.of("DELETE /v1/activity/1001", 404, "PUT /v1/activity", 404, "PUT /v1/activity/1002", 404));
		CardioDatabaseHelper db = CardioApplication.database;
		long deleted = workout(511, 1800, 1001).id;
		db.markActivityDeleted(deleted);
		long changed = workout(512, 3600, 1002).id;
		// Marks the uploaded workouts changed, so 1002 needs a PUT.
		db.onUpgrade(db.getWritableDatabase(), 3, 4);
		long added = workout(511, 1200, 0).id;
		File avatar = AssetLoader.getAssetFile("member_avatar.png");
		// An avatar already cached with known content, so the test can see whether the sync
		// replaces it.
		Files.writeString(avatar.toPath(), "cached");

		// 404 answers do not fail the run, and it completes.
		assertEquals(List.of("STARTED", "COMPLETED"), sync(START));
		// the profile here is older than the server's (no units sent) and the cached avatar is kept
		assertEquals(List.of("GET /v1/user/current", "DELETE /v1/activity/1001", "PUT /v1/activity", "PUT /v1/activity/1002"), calls);
		assertEquals("cached", Files.readString(avatar.toPath()));
		// A 404 on the delete still removes the deleted row locally.
		assertNull(db.getActivity(deleted));
		// A new workout answered with 404 is dropped.
		assertNull(db.getActivity(added));
		// The changed workout stays dirty for a later sync.
		assertEquals(List.of(changed), db.getDirtyActivityInstanceIds());
		// The run counts as a sync, so a sync time is stored.
		assertTrue(VelratoAppBase.instance.getLastSyncTime("lastsync") > 0);
	}

	@Test
	public void secondStartWhileRunningAndStartWithoutNetworkAreRefused() throws Exception {
		setUp(ConnectivityManager.TYPE_MOBILE, "runner123");
		// Registered once, so both starts below report into this one list.
		List<String> seen = record();
		VitalenceCardioSync service;
		// holding the server's lock keeps the first sync waiting for its answer
		synchronized (StubServer.class) {
			service = start(START);
			// The first sync is still waiting on the server, so the service has not stopped.
			assertFalse(shadowOf(service).isStoppedBySelf());
			// the second start leaves the service to the running sync
			service.onStartCommand(START, 0, 2);
			// After start id 2 the service still runs, and the broadcasts below show that no
			// second run began.
			assertFalse(shadowOf(service).isStoppedBySelf());
		}
		// Outside the lock the first sync can finish. await joins its thread and delivers its
		// broadcasts.
		await(service);
		// The service stops itself once its run ends.
		assertTrue(shadowOf(service).isStoppedBySelf());
		// One STARTED and one COMPLETED, so the second start added no run.
		assertEquals(List.of("STARTED", "COMPLETED"), seen);

		network(-1);
		service = start(START);
		// With no network, the new service stops itself straight away.
		assertTrue(shadowOf(service).isStoppedBySelf());
		await(service);
		// The list is unchanged, because the offline start sent no broadcast, not even STARTED.
		assertEquals(List.of("STARTED", "COMPLETED"), seen);

		// offline, the History screen's sync button opens dialog 1002 instead
		assertNull(offlineSyncButton(null));
		// A resolvable wireless settings activity makes the dialog's button open
		// Settings.ACTION_WIRELESS_SETTINGS.
		ResolveInfo settings = new ResolveInfo();
		settings.activityInfo = new ActivityInfo();
		settings.activityInfo.packageName = "com.android.settings";
		settings.activityInfo.name = "WirelessSettings";
		assertEquals(Settings.ACTION_WIRELESS_SETTINGS, offlineSyncButton(settings).getAction());
	}

	/** Presses the sync button of a History screen while offline and then the dialog's button, with or without a network settings screen. */
	private static Intent offlineSyncButton(ResolveInfo settings) {
		// Registered only when given, so in the null case no activity handles the wireless
		// settings action.
		if (settings != null) {
			shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(new Intent(Settings.ACTION_WIRELESS_SETTINGS), settings);
		}
		ActivityController<History> controller = Robolectric.buildActivity(History.class).setup();
		History history = controller.get();
		history.findViewById(R.id.sync_animation).performClick();
		// Offline, the icon starts no service.
		assertNull(shadowOf(history).getNextStartedService());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(history.getString(R.string.network_unavailable), shadowOf(dialog).getMessage());
		Button button = dialog.getButton(DialogInterface.BUTTON_NEUTRAL);
		// The button label depends on whether that settings screen resolves: check settings when
		// it does, close otherwise.
		assertEquals(history.getString(settings != null ? R.string.dialog_check_inet_settings : R.string.dialog_close), button.getText());
		button.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
		controller.pause();
		// The activity the button started, or null when the button only closed the dialog.
		return shadowOf(history).getNextStartedActivity();
	}

	/** An API on another port that answers each "METHOD path" call with its status (200 by default) and a profile, and records the calls. */
	private List<String> scripted(Map<String, Integer> statuses) throws Exception {
		// A copy-on-write list, because the server's handler thread adds calls while the test
		// thread reads them.
		List<String> calls = new CopyOnWriteArrayList<>();
		// Bound to loopback port 8081 with the default backlog. A server still running there would
		// make this bind fail, which is why the @After stop exists.
		scripted = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 8081), 0);
		scripted.createContext("/", exchange -> {
			String call = exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath();
			calls.add(call);
			// Calls not in the map get 200.
			int status = statuses.getOrDefault(call, 200);
			// Every call gets the same body: the status repeated as statuscode, plus one result
			// object with the fields that the profile, avatar and workout steps read.
			byte[] body = ("{\"statuscode\":" + status + ",\"statusmessage\":\"scripted\",\"result\":{\"id\":1,\"timestamp_edit\":1356998400,"
					+ "\"user_avatar\":\"member_avatar.png\",\"act_inst_id\":77}}").getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(status, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		scripted.start();
		// A new API client for localhost:8081 sends the sync's calls to this server instead of
		// StubServer.
		VelratoAppBase.apiClient = new ApiClient(VelratoAppBase.instance, R.string.vitalence_api_url, "localhost:8081", "v1");
		return calls;
	}
}
