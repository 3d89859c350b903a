/*
 * Records a workout in the background: GPS fixes are filtered, added to the distance and stored as
 * trace points, while a one-second timer counts elapsed time. Intents with START_GPS, STOP_GPS,
 * START_LOGGER and PAUSE_LOGGER actions drive it. The logger shows a foreground notification, and
 * starting GPS takes a partial wake lock. Totals, the last location and the point listeners are
 * static, so other classes read them without a service reference. Average speed and calories are
 * recomputed at most every 5 seconds from distance and elapsed seconds.
 */
package velrato.android.app.cardio;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.IBinder;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;

import com.google.android.maps.GeoPoint;

import velrato.android.app.cardio.ui.WorkoutActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import fenterix.android.common.util.Logger;
import fenterix.android.common.util.MovingAverage;

public class WorkoutTrackingService extends Service {
	public static WorkoutTrackingService instance;
	/**
	 * Each registered listener gets every accepted fix as a GeoPoint.
	 */
	private static List<PointListener> listeners = new ArrayList<PointListener>();
	private static final String TAG = "WorkoutTrackingService";
	public static volatile Location lastLocation;
	/**
	 * Seeded from last-known fixes when GPS starts, then set to each accepted fix.
	 */
	public static Location baseLocation;
	public static volatile double distanceMeters;
	public static volatile long calories;
	public static volatile double averageSpeed;
	public static volatile long elapsedSeconds;
	public static MovingAverage speedSmoother = new MovingAverage(5);
	/**
	 * Time of the last speed and calorie refresh; resetTotals does not clear it.
	 */
	private static long lastUpdateMillis;
	private PowerManager.WakeLock wakeLock;
	/**
	 * While set, tick does not count seconds.
	 */
	boolean paused;

	private long minTime;
	private float minDistance;
	private float minAccuracy;
	private LocationManager locationManager;
	private long activityId;
	private int activityDefId;
	private LocationListener locationListener = new WorkoutLocationListener(this);
	private Timer tickTimer;
	ExecutorService executor;

	public static void addListener(PointListener listener) {
		listeners.add(listener);
	}

	public static void removeListener(PointListener listener) {
		listeners.remove(listener);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		Logger.debug(TAG, "onCreate: ");
		executor = Executors.newSingleThreadExecutor();
		locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
		resetTotals();
		instance = this;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Logger.debug(TAG, "onDestroy: ");
		// Stops the timer, notification, location updates and wake lock. The static totals stay
		// readable after the service is gone.
		stopLogger();
		stopGpsListener();
		releaseWakeLock();
		executor.shutdown();
		instance = null;
		lastLocation = null;
	}

	@Override
	public IBinder onBind(Intent intent) {
		// cannot bind
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A sticky service gets a null intent when the system recreates it; with no command to
		// run, the service stops itself.
		if (intent == null) {
			stopSelf();
			return START_NOT_STICKY;
		}

		String action = intent.getAction();
		Logger.debug(TAG, "onStartCommand: " + action);

		if ("velrato.cardio.START_GPS".equals(action)) {
			// Thresholds come from extras, falling back to resource defaults. Only minAccuracy is
			// stored here; the others are stored by startGpsListener.
			minAccuracy = intent.getLongExtra("trace.min_accuracy", getResources().getInteger(R.integer.gps_min_accuracy));
			float minDistance = intent.getFloatExtra("trace.min_distance", getResources().getInteger(R.integer.gps_min_distance));
			long minTime = intent.getLongExtra("trace.min_time", getResources().getInteger(R.integer.gps_min_time));
			startGpsListener(minTime, minDistance);
			// Totals are reset after the listener starts, so a new GPS session begins at zero
			// distance.
			resetTotals();
		}
		else if ("velrato.cardio.STOP_GPS".equals(action)) {
			stopGpsListener();
		}
		else if ("velrato.cardio.START_LOGGER".equals(action)) {
			long activityId = intent.getLongExtra("EXTRA_ACTIVITY_ID", 0);
			int activityDefId = intent.getIntExtra("EXTRA_ACTIVITY_DEF_ID", 0);
			String activityName = intent.getStringExtra("EXTRA_ACTIVITY_NAME");
			boolean resumed = intent.getBooleanExtra("EXTRA_IS_RESUME", false);
			// A resumed workout keeps its totals, while a new one starts from zero.
			if (!resumed) {
				resetTotals();
			}
			startLogger(activityName, activityId, activityDefId);
		}
		else if ("velrato.cardio.PAUSE_LOGGER".equals(action)) {
			String activityName = intent.getStringExtra("EXTRA_ACTIVITY_NAME");
			pauseLogger(activityName);
		}

		// START_STICKY asks the system to recreate the service after it is killed, which leads to
		// the null-intent branch above.
		return START_STICKY;
	}

	private void acquireWakeLock() {
		try {
			PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
			if (pm == null) {
				Logger.error(TAG, "acquireWakeLock: Power manager not found!");
				return;
			}

			if (wakeLock == null) {
				// A partial wake lock keeps the CPU running with the screen off; the same lock
				// object is reused across calls.
				wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG);
				if (wakeLock == null) {
					Logger.error(TAG, "acquireWakeLock: Could not create wake lock (null).");
					return;
				}
			}

			if (!wakeLock.isHeld()) {
				wakeLock.acquire();
				// A lock still not held after acquire is only logged.
				if (!wakeLock.isHeld()) {
					Logger.error(TAG, "acquireWakeLock: Could not acquire wake lock.");
				}
			}
		}
		catch (RuntimeException e) {
			// Runtime failures are logged so that GPS start continues without the lock.
			Logger.debug(TAG, "acquireWakeLock: Caught unexpected exception: " + e.getMessage(), e);
		}
	}

	void handleLocation(Location location) {
		Logger.verbose(TAG, "onLocationChangedAsync: got location lat=" + location.getLatitude() + ", lon=" + location.getLongitude()
				+ " acc=" + location.getAccuracy());
		// Fixes with no accuracy or a radius above minAccuracy are dropped; e.g. with 30 m
		// allowed, a 45 m fix is rejected.
		if (!location.hasAccuracy() || location.getAccuracy() > minAccuracy) {
			Logger.warn(
					TAG,
					"onLocationChangedAsync: got location, but accuracy is "
							+ (location.hasAccuracy() ? location.getAccuracy() + ", less than min:" + minAccuracy : "unknown"));
			return;
		}

		if (location.hasSpeed()) {
			// Speed reaches the smoother even when the fix is later dropped as too close.
			speedSmoother.add(location.getSpeed());
		}

		if (lastLocation != null) {
			float curDistance = lastLocation.distanceTo(location);
			// A short move returns before lastLocation changes, so small steps are measured from
			// the same anchor: with a 10 m minimum, two 6 m steps in a line count as 12 m on the
			// second fix.
			if (curDistance < minDistance)
				return;
			distanceMeters += curDistance;
		}

		// The first accepted fix after a reset only sets the anchor and adds no distance.
		lastLocation = location;
		baseLocation = location;

		CardioApplication.database.insertTracePoint(activityId, location);

		// update the other stats every 5 seconds
		long now = System.currentTimeMillis();
		if (now - lastUpdateMillis > 5000) {
			lastUpdateMillis = now;
			// No speed before the first second has been counted.
			averageSpeed = elapsedSeconds == 0 ? 0 : distanceMeters / elapsedSeconds;
			// Calories use this activity's MET at the average speed; e.g. 1200 m over 400 s gives
			// 3 m/s.
			calories = CardioApplication.caloriesBurned(CardioApplication.getActivityMet(activityDefId, averageSpeed), elapsedSeconds);
		}

		// Degrees become integer microdegrees; e.g. 52.1 becomes 52100000.
		GeoPoint point = new GeoPoint((int) (location.getLatitude() * 1e6), (int) (location.getLongitude() * 1e6));
		for (PointListener listener : listeners) {
			try {
				// Errors are caught per listener so one failure cannot stop the others or the
				// tracking.
				listener.onPoint(point);
			}
			catch (Throwable e) {
				Logger.debug(TAG, "onLocationChangedAsync: ", e);
			}
		}
	}

	private void pauseLogger(String activityName) {
		Logger.debug(TAG, "pauseLogger: pausing logger");
		// Pausing sets the flag and cancels the timer; startLogger clears the flag and restarts
		// the timer.
		paused = true;
		cancelTickTimer();
		showNotification(activityId, getString(R.string.notification_workout_paused, activityName));
	}

	private void releaseWakeLock() {
		if (wakeLock != null && wakeLock.isHeld()) {
			wakeLock.release();
			wakeLock = null;
		}
	}

	private void resetTotals() {
		Logger.debug(TAG, "resetTotals: ");
		averageSpeed = 0;
		elapsedSeconds = 0;
		speedSmoother.reset();
		distanceMeters = 0;
		calories = 0;
		// With lastLocation cleared, the next accepted fix becomes a fresh anchor, so no distance
		// jumps across the reset.
		lastLocation = null;
	}

	private void showNotification(long activityId, String text) {
		Logger.debug(TAG, "showNotification: " + text);
		Intent dashboardIntent = new Intent(this, WorkoutActivity.class).putExtra("EXTRA_ACTIVITY_ID", activityId);
		// FLAG_UPDATE_CURRENT refreshes the extras of an existing pending intent, so the
		// notification opens the current activity id.
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0, dashboardIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		Notification notif = new NotificationCompat.Builder(this)
			            .setContentIntent(contentIntent)
			            .setContentTitle(getString(R.string.app_name))
			            .setContentText(text)
			            .setOngoing(true)
			            .setSmallIcon(R.drawable.icon_notification)
			            .setWhen(System.currentTimeMillis()).getNotification();
	    // Reusing id 1 replaces the started notification with the paused one and keeps the service
	    // in the foreground.
	    startForeground(1, notif);
	}

	private void startGpsListener(long minTime, float minDistance) {
		Logger.debug(TAG, "startGPSListener: ");
		acquireWakeLock();
		// The distance is left to handleLocation, which measures it from the last accurate fix.
		locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, minTime, 0, locationListener);

		this.minDistance = minDistance;
		this.minTime = minTime;
		// The network fix is read first and the GPS fix second, so GPS wins when both exist.
		Location loc = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		if (loc != null) {
			baseLocation = loc;
		}

		loc = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		if (loc != null) {
			baseLocation = loc;
		}
	}

	private void startLogger(String activityName, long activityId, int activityDefId) {
		Logger.debug(TAG, "startLogger: ");
		paused = false;
		showNotification(activityId, getString(R.string.notification_workout_started, activityName));
		this.activityId = activityId;
		this.activityDefId = activityDefId;
		startTickTimer();
	}

	private void startTickTimer() {
		// Cancelling first stops a second timer from counting each second twice. The first tick
		// comes after 100 ms, then one every second at a fixed rate.
		cancelTickTimer();
		tickTimer = new Timer();
		tickTimer.scheduleAtFixedRate(new WorkoutTimerTask(this), 100, 1000);
	}

	private void stopGpsListener() {
		Logger.debug(TAG, "stopGPSListener: ");
		locationManager.removeUpdates(locationListener);
	}

	private void stopLogger() {
		Logger.debug(TAG, "stopLogger: ");
		cancelTickTimer();
		stopForeground(true);
	}

	private void cancelTickTimer() {
		if (tickTimer != null) {
			tickTimer.cancel();
		}
		tickTimer = null;
	}

	/**
	 * Adds one second per call while not paused; handleLocation divides distance by this count.
	 */
	final void tick() {
		if (!paused) {
			Logger.debug(TAG, "tick: ");
			elapsedSeconds++;
		}
	}
}
