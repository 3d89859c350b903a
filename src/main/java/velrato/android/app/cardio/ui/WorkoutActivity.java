package velrato.android.app.cardio.ui;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;

import velrato.android.TrackedMapActivity;
import velrato.android.app.cardio.ActivityRecord;
import velrato.android.app.cardio.CardioApplication;
import velrato.android.app.cardio.PointListener;
import velrato.android.app.cardio.PolylineDecoder;
import velrato.android.app.cardio.R;
import velrato.android.app.cardio.WorkoutTrackingService;
import velrato.android.app.cardio.ui.map.PulsingMarkerOverlay;
import velrato.android.app.cardio.ui.map.RouteOverlay;
import velrato.android.common.ui.DialogBuilder;
import fenterix.android.common.ui.UiHelper;
import fenterix.android.common.util.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the current workout and lets the user select a workout type
 * and start, pause, resume or end the workout.
 */
public class WorkoutActivity extends TrackedMapActivity implements PointListener {

	/**
	 * Workout states. The current one is saved under PREF_STATE so the workout can be restored
	 * after the activity is recreated.
	 */
	private static final int	STATE_NEW		= 1;
	private static final int	STATE_STARTED	= 2;
	private static final int	STATE_PAUSED	= 3;
	private static final int	STATE_DONE		= 4;

	StringBuilder	builder	= new StringBuilder();

	/**
	 * The pending task posted by scheduleReadoutUpdates. It is kept so cancelReadoutUpdates can
	 * remove it from the handler.
	 */
	private ElapsedTimeUpdater	readoutUpdater;
	private Button				selectTypeButton;

	private PulsingMarkerOverlay	locationOverlay;	// the current GPS position
	private RouteOverlay			routeOverlay;		// the route, if any, for this workout
	protected RouteOverlay			traceOverlay;		// the trace of our current workout

	private View					mapContainer;
	private View					chartContainer;
	protected MapView				mapView;
	protected MapController			mapController;
	protected ViewAnimator			contentSwitcher;

	Handler							handler;
	boolean							mapShownOnFix;
	Animation						mapInAnimation;
	protected Animation				mapOutAnimation;
	protected Animation				statsInAnimation;
	private Animation				statsOutAnimation;
	protected TextView 				caloriesView, distanceView, distanceUnitView, speedView, speedUnitView;
	protected TextView				durationView;
	private TextView				pauseMessageView;
	private Button					startPauseButton;

	// the state of this activity
	private int						state;
	protected ActivityRecord		workoutRecord;

	////////////////////////////////////////////////////////////////////////
	// Activity methods

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		Logger.debug("WorkoutActivity", "onActivityResult: resultCode=" + resultCode);
		// 8001 is the request code used by clickedSelectWorkout. A cancelled selection leaves the
		// current workout unchanged.
		if (requestCode == 8001 && resultCode != RESULT_CANCELED) {
			int activityDefId = intent.getIntExtra("EXTRA_ACTIVITY_TYPE", -1);
			int workoutType = intent.getIntExtra("EXTRA_ROUTE_TYPE", -1);
			String route = intent.getStringExtra("EXTRA_WORKOUT_ROUTE");
			Logger.debug("WorkoutActivity", "onActivityResult: activityDefId=" + activityDefId + ", workoutType=" + workoutType + " route? " + (route == null ? "NO" : "YES"));
			// -1 is the default for a missing extra, so a result with no activity type is ignored.
			if (activityDefId != -1) {
				selectActivityTypeWithRoute(activityDefId, workoutType, route);
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The content view must be set before any findViewById call below.
		initLayout();
		// The handler has to exist before onResume, because restoreWorkout schedules the readout
		// updates on it.
		handler = new Handler();
		
		contentSwitcher = (ViewAnimator)findViewById(R.id.workoutview_switcher);
		mapContainer = findViewById(R.id.workoutview_mapcontainer);
		chartContainer = findViewById(R.id.chartcontainer);

		// The map is inflated from a ViewStub, which can only be done once, so this stays in
		// onCreate.
		mapView = (MapView)((ViewStub)findViewById(R.id.map_prod)).inflate();
		mapController = mapView.getController();
		mapController.setZoom(17);
		// Overlays must exist before onResume registers locationOverlay as a tracking listener.
		initOverlays();

		// get references to controls
		startPauseButton = (Button)findViewById(R.id.button_start_pause_resume);
		selectTypeButton = (Button)findViewById(R.id.select_workout_type);
		caloriesView = (TextView)findViewById(R.id.workoutstats_calories);
		distanceView = (TextView)findViewById(R.id.workoutstats_distance);
		distanceUnitView = (TextView)findViewById(R.id.workoutstats_distance_unit);
		speedView = (TextView)findViewById(R.id.workoutstats_speed);
		speedUnitView = (TextView)findViewById(R.id.workoutstats_speed_unit);
		durationView = (TextView)findViewById(R.id.workoutstats_duration);
		pauseMessageView = (TextView)findViewById(R.id.pause_message);

		// load the animations
		mapInAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_map_in);
		mapOutAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_map_out);
		statsInAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_stats_in);
		statsOutAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_stats_out);

	}

	@Override
	public void onBackPressed() {
		// Back from the map or chart returns to the stats view instead of leaving the activity.
		if (isMapShown() || isChartShown())
			clickedShowStats(null);
		else
			super.onBackPressed();
	}

	@Override
	protected Dialog onCreateDialog(int id) {

		// no GPS fix yet
		if (id == 100) {
			return new DialogBuilder(this)
					.setMessage(R.string.dialog_warn_no_gps_fix)
					.setButtonWithListener(DialogBuilder.button1Id, R.string.dialog_warn_no_gps_fix_button_ignore, new StartWithoutFixClickListener(this))
					.setButton(DialogBuilder.button2Id, R.string.dialog_warn_no_gps_fix_button_wait)
					.create();
		}
		// GPS is switched off
		if (id == 101) {
			return new DialogBuilder(this)
					.setMessage(R.string.dialog_warn_gps_disabled)
					.setButtonWithListener(DialogBuilder.button1Id, R.string.dialog_warn_gps_disabled_button_enable, new EnableGpsClickListener(this))
					.setButtonWithListener(DialogBuilder.button2Id, R.string.dialog_warn_gps_disabled_button_ignore, new StartWithoutGpsClickListener(this))
					.create();
		}
		return super.onCreateDialog(id);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// GPS is left running while a workout is started or paused, so tracking continues after
		// this activity is destroyed.
		if (state != STATE_STARTED && state != STATE_PAUSED) {
			stopGps();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		CardioApplication.cancelSyncTimer();
		unregisterListeners();
	}

	@Override
	protected void onResume() {
		super.onResume();
		CardioApplication.armSyncTimer();
		restoreWorkout();
	}

	////////////////////////////////////////////////////////////////////////
	// View event handlers

	public void clickedEndWorkout(View v) {
		Logger.debug("WorkoutActivity", "clickedEndWorkout: ");
		setState(STATE_DONE);
	}

	public void clickedSelectWorkout(View v) {
		Logger.debug("WorkoutActivity", "clickedSelectWorkout: ");
		startActivityForResult(new Intent(this, SelectWorkoutActivity.class), 8001);
	}

	public void clickedShowGraph(View v) {
	}

	public void clickedShowMap(View v) {
		animateToMap(new CenterMapOnLocationRunnable(this));
	}

	public void clickedShowStats(View v) {
		// The map is reached with showNext from the stats view, so showPrevious returns from it.
		// From the chart, stepping forward returns to stats.
		if (isMapShown()) {
			contentSwitcher.setInAnimation(statsInAnimation);
			contentSwitcher.setOutAnimation(mapOutAnimation);
			contentSwitcher.showPrevious();
		} else if (isChartShown()) {
			contentSwitcher.setInAnimation(mapInAnimation);
			contentSwitcher.setOutAnimation(statsOutAnimation);
			contentSwitcher.showNext();
		}
	}

	/**
	 * Called when the user clicks on the 'start/pause/resume' button
	 */
	public void clickedStartPauseResumeWorkout(View v) {
		Logger.debug("WorkoutActivity", "clickedStartPauseResumeWorkout: ");

		// With no record chosen yet, the button opens type selection instead of starting.
		if (workoutRecord == null)
			clickedSelectWorkout(null);
		else if (state == STATE_STARTED)
			pauseWorkout();
		else if (state == STATE_PAUSED)
			startWorkout();
		else {
			// if it's a non-gps activity just start immediately
			if (!CardioApplication.isGpsActivity(workoutRecord.activityDefId)) {
				startWorkout();
			} else {
				// it's a GPS activity; warn if there is no GPS fix yet
				if (WorkoutTrackingService.lastLocation == null) {
					// check if GPS is enabled
					LocationManager locManager = (LocationManager)getSystemService(LOCATION_SERVICE);
					if (!locManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
						showDialog(101);
					} else {
						showDialog(100);
					}
				} else {
					startWorkout();
				}
			}
		}
	}

	////////////////////////////////////////////////////////////////////////
	// PointListener methods

	@Override
	public void onPoint(GeoPoint point) {
		// Each tracked point extends the live trace, and the map follows it.
		traceOverlay.addPoint(point);
		mapController.animateTo(point);
	}

	////////////////////////////////////////////////////////////////////////
	// Overlay stuff

	protected boolean isRouteDisplayed() {
		return false;
	}

	/**
	 * Load the specified route into our map view
	 * 
	 * @param poly
	 *            the encoded polyline defining this route
	 */
	private void loadRoute(String poly) {
		List<GeoPoint> points = new ArrayList<GeoPoint>();
		// Cleared first so a newly loaded route replaces the previous one instead of adding to it.
		routeOverlay.clear();
		points = PolylineDecoder.decodePolyline(poly, points);
		routeOverlay.addPoints(points);
	}

	////////////////////////////////////////////////////////////////////////
	// State management stuff

	@SuppressWarnings("SwitchStatementWithoutDefaultBranch")
	private String stateName(int aState) {
		String stateName;
		switch (aState) {
			case STATE_DONE:
				stateName = "STATE_DONE";
				break;
			case STATE_NEW:
				stateName = "STATE_NEW";
				break;
			case STATE_PAUSED:
				stateName = "STATE_PAUSED";
				break;
			case STATE_STARTED:
				stateName = "STATE_STARTED";
				break;
			default:
				stateName = "Huh?";
				break;
		}
		return stateName;
	}

	/**
	 * Tell the workout logger that we've paused the workout.
	 * 
	 * @param activityName
	 *            the name of the workout
	 */
	private void sendPauseLogger(String activityName) {
		Intent loggerIntent = new Intent("velrato.cardio.PAUSE_LOGGER").putExtra("EXTRA_ACTIVITY_NAME", activityName);
		startService(loggerIntent);
	}

	private void scheduleReadoutUpdates() {
		// Cancelling first keeps at most one update pending on the handler.
		cancelReadoutUpdates();
		readoutUpdater = new ElapsedTimeUpdater(this);
		handler.postDelayed(readoutUpdater, 1);
	}

	/**
	 * Start the workout logger
	 * 
	 * @param resume
	 *            if true, this is resuming a previously-paused workout
	 */
	private void startLogger(ActivityRecord record, boolean resume) {
		// EXTRA_IS_RESUME tells the logger whether to continue an existing record or begin a new
		// one.
		Intent loggerIntent = new Intent("velrato.cardio.START_LOGGER")
				.putExtra("EXTRA_IS_RESUME", resume)
				.putExtra("EXTRA_ACTIVITY_NAME", record.name)
				.putExtra("EXTRA_ACTIVITY_DEF_ID", record.activityDefId)
				.putExtra("EXTRA_ACTIVITY_ID", record.id);
		startService(loggerIntent);
	}

	private void stopGps() {
		// stop the GPS service
		stopService(new Intent("velrato.cardio.STOP_GPS"));
	}

	//////////////////////////////////////////////////////////////////////////
	// protected and private methods

	private void cancelReadoutUpdates() {
		// Does nothing when no update is pending, so it can be called repeatedly.
		if (readoutUpdater != null) {
			handler.removeCallbacks(readoutUpdater);
			readoutUpdater = null;
		}
	}

	/**
	 * Initialise our overlays for the map view
	 */
	protected void initOverlays() {
		// Overlays are drawn in list order, so the trace sits under the route and the location
		// marker is drawn on top.
		List mapOverlays = mapView.getOverlays();

		final Resources resources = this.getResources();

		traceOverlay = new RouteOverlay(resources.getColor(R.color.trace_path_colour), resources.getInteger(R.integer.trace_path_width), resources.getInteger(R.integer.trace_path_alpha));
		mapOverlays.add(traceOverlay);
		routeOverlay = new RouteOverlay(resources.getColor(R.color.route_path_colour), resources.getInteger(R.integer.route_path_width), resources.getInteger(R.integer.route_path_alpha));
		mapOverlays.add(routeOverlay);
		locationOverlay = new PulsingMarkerOverlay(resources.getDrawable(R.drawable.my_location_1), resources.getDrawable(R.drawable.my_location_2));
		mapOverlays.add(locationOverlay);
	}

	protected void unregisterListeners() {
		cancelReadoutUpdates();
		// stop listening for workout and location updates
		WorkoutTrackingService.removeListener(locationOverlay);
		WorkoutTrackingService.removeListener(this);
	}

	protected void restoreWorkout() {
		scheduleReadoutUpdates();

		WorkoutTrackingService.addListener(this);
		WorkoutTrackingService.addListener(locationOverlay);

		// fetch the saved state of this activity
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		// Defaults to STATE_NEW when nothing was saved.
		int savedState = prefs.getInt("PREF_STATE", STATE_NEW);

		Logger.debug("WorkoutActivity", "doOnResume: savedState=" + stateName(savedState));

		// restore pause/resume state
		if (savedState == STATE_STARTED || savedState == STATE_PAUSED) {
			if (workoutRecord == null) {
				// recreate the workout record
				long activityRecordId = prefs.getLong("EXTRA_ACTIVITY_ID", 0);
				workoutRecord = CardioApplication.database.getActivity(activityRecordId);
			}

			// restore our state
			state = savedState;
			// if we were on a pause or resume, set the UI state
			if (workoutRecord != null)
				setState(savedState);
		}

		// if we have no workout record, forget the current workout
		if (workoutRecord == null) {
			prefs.edit().remove("EXTRA_ACTIVITY_ID").commit();
			ActivityRecord lastRecord = CardioApplication.database.getLastActivity();
			if (lastRecord != null)
				this.selectActivityType(lastRecord.activityDefId, lastRecord.workoutType);
			else
				this.selectTypeButton.setText(R.string.select_workout_type);
			setState(STATE_NEW);
		}
	}

	/**
	 * Pause the current workout
	 */
	protected void pauseWorkout() {
		Logger.debug("WorkoutActivity", "pauseWorkout: ");

		// tell the activity logger that we've paused
		sendPauseLogger(workoutRecord.name);
		setState(STATE_PAUSED);
	}

	protected void initLayout() {
		setContentView(R.layout.workoutview);
		((TextView)findViewById(R.id.title)).setText(R.string.workout_stats_title);
	}

	/**
	 * Sets the UI and other aspects of this activity to reflect the specified state.
	 * 
	 * @param newState
	 *            the new state
	 */
	@SuppressWarnings("SwitchStatementWithoutDefaultBranch")
	protected void setState(int newState) {
		Logger.debug("WorkoutActivity", "setState: state=" + stateName(state) + ", newstate=" + stateName(newState));

        // The switch reads the old state; state is only updated after it.
        switch(newState) {
            case STATE_NEW:
                startPauseButton.setText(R.string.start_workout);
                startPauseButton.setBackgroundResource(R.drawable.button_start);
                findViewById(R.id.button_end_workout).setVisibility(View.GONE);
                findViewById(R.id.button_show_map).setVisibility(View.GONE);
                findViewById(R.id.button_show_graph).setVisibility(View.GONE);
                break;
            case STATE_STARTED:
                // Only the first start stores the record and starts or stops GPS. A resume skips
                // this.
                if (state == STATE_NEW) {
                    // store the new workout record
                    CardioApplication.database.saveActivity(workoutRecord);
                    mapShownOnFix = false;
                    UiHelper.setViewText(this, R.id.title, workoutRecord.name);
                    if (CardioApplication.isGpsActivity(workoutRecord.activityDefId)) {
                        startGps();
                    } else {
                        stopGps();
                    }
                }

                // save the record id for resuming
                SharedPreferences prefs = getPreferences(MODE_PRIVATE);
                // Persisted so restoreWorkout can find this record again.
                prefs.edit().putLong("EXTRA_ACTIVITY_ID", workoutRecord.id).commit();
                // resume is true when coming from paused, or from started during a restore.
                startLogger(workoutRecord, (state == STATE_PAUSED || state == STATE_STARTED));
                setPauseMessageVisible(false);
                startPauseButton.setText(R.string.pause_workout);
                startPauseButton.setBackgroundResource(R.drawable.button_pause);
                findViewById(R.id.button_end_workout).setVisibility(View.GONE);
                selectTypeButton.setVisibility(View.GONE);
                // On resume or restore, the trace is rebuilt from stored points, replacing what
                // was drawn.
                if (state != STATE_NEW) {
                    List<GeoPoint> points = CardioApplication.database.getRoutePoints(workoutRecord.id);
                    traceOverlay.clear();
                    traceOverlay.addPoints(points);
                    if (workoutRecord.routeName != null) {
                        loadRoute(workoutRecord.routeName);
                    }
                }
                break;
            case STATE_PAUSED:
                setPauseMessageVisible(true);
                startPauseButton.setText(getString(R.string.resume_workout));
                startPauseButton.setBackgroundResource(R.drawable.button_start);
                findViewById(R.id.button_end_workout).setVisibility(View.VISIBLE);
                break;
            case STATE_DONE:
                // tell the gps service to stop
                stopGps();
                // update the workout record with total duration and
                // distance
                workoutRecord.distance = WorkoutTrackingService.distanceMeters;
                workoutRecord.duration = WorkoutTrackingService.elapsedSeconds;
                // Metres per second. For example, 3000 m over 1200 s gives 2.5.
                workoutRecord.avSpeed = workoutRecord.distance / workoutRecord.duration;
                workoutRecord.kcal = CardioApplication.caloriesBurned(workoutRecord.getCalories(), workoutRecord.duration);

                CardioApplication.database.finishActivity(workoutRecord);

                findViewById(R.id.button_end_workout).setVisibility(View.VISIBLE);
                setPauseMessageVisible(false);
                setShowStatsVisible(false);

                // start a new activity to show the details of the workout
                startActivity(new Intent(this, HistoryDetails.class)
                        .putExtra("activityrecordid", workoutRecord.id)
                        .addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION));

                // close this activity
                finish();
                break;
		}
		state = newState;
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		prefs.edit().putInt("PREF_STATE", state).commit();
	}

	protected void setPauseMessageVisible(boolean isVisible) {
		pauseMessageView.setVisibility(isVisible ? View.VISIBLE : View.GONE);
		if (isVisible) {
			// A blinking animation marks the paused workout. Hiding clears it.
			pauseMessageView.startAnimation(AnimationUtils.loadAnimation(this, R.anim.blink));
		} else {
			pauseMessageView.setAnimation(null);
		}
	}

    /**
	 * Show or hide the 'show stats' button on the map view
	 * 
	 * @param isVisible
	 *            true to show the button
	 */
	protected void setShowStatsVisible(boolean isVisible) {
		View button = findViewById(R.id.showStats);
		button.setVisibility(isVisible ? View.VISIBLE : View.GONE);
		button.setClickable(isVisible);
	}

	protected boolean isChartShown() {
		return contentSwitcher.getCurrentView() == chartContainer;
	}

	protected boolean isMapShown() {
		return contentSwitcher.getCurrentView() == mapContainer;
	}

	/**
	 * Start the GPS service
	 */
	protected void startGps() {
		startService(new Intent("velrato.cardio.START_GPS"));
	}

    /**
	 * Start or resume the workout
	 */
	protected void startWorkout() {
		Logger.debug("WorkoutActivity", "startOrResumeWorkout: ");

        // Nothing else to do. Everything else is handled by setState()
        setState(STATE_STARTED);
    }

    ////////////////////////////////////////////////////////////////////////
	// Other methods

	/**
	 * Selects the workout type, without a route
	 * 
	 * @param activityDefId
	 *            the new activity
	 */
	public void selectActivityType(int activityDefId, int workoutType) {
		selectActivityTypeWithRoute(activityDefId, workoutType, null);
	}

	public void selectActivityTypeWithRoute(int activityDefId, int workoutType, String routePoly) {
		Logger.debug("WorkoutActivity", "setSelectedActivityType: id=" + activityDefId);
		String activityName = CardioApplication.getActivityName(activityDefId);
		// Replaces any previous selection with a fresh, unsaved record.
		workoutRecord = new ActivityRecord(activityDefId, workoutType, activityName, routePoly);

		if (workoutRecord.routeName != null) {
			loadRoute(workoutRecord.routeName);
		} else {
			// no route for this type: the last one's goes
			routeOverlay.clear();
		}

		selectTypeButton.setText(activityName);
		selectTypeButton.setCompoundDrawablesWithIntrinsicBounds(CardioApplication.getActivityIcon(activityDefId), null, null, null);

		// start the GPS if we need it
		if (CardioApplication.isGpsActivity(workoutRecord.activityDefId)) {
			startGps();
		}
	}

	public void animateToMap(Runnable onComplete) {
		if (!isMapShown()) {
			// The runnable runs when the map slide-in animation ends. Nothing happens if the map
			// is already shown.
			if (onComplete != null)
				mapInAnimation.setAnimationListener(new RunOnAnimationEndListener(this, onComplete));
			contentSwitcher.setInAnimation(mapInAnimation);
			contentSwitcher.setOutAnimation(statsOutAnimation);
			contentSwitcher.showNext();
		}
	}
}
