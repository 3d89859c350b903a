/*
 * Shows one saved workout: its stats, its route on the map, a speed chart over time, and a delete
 * option. It extends WorkoutActivity and gives the live-workout hooks (setState, startGps,
 * restoreWorkout, unregisterListeners, initOverlays) empty bodies, while initLayout supplies its
 * own layout. onCreate adds a RouteOverlay to the map and configures the chart renderer once.
 * onResume loads the record named by the "activityrecordid" extra and fills the views. For a
 * record with hasLongRoute, the first resume also builds the chart view and loads the trace into
 * it. Deletion is confirmed through dialog 2001, and deleteWorkout marks the record deleted and
 * closes the screen.
 */
package velrato.android.app.cardio.ui;

import a.a.b_2;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import velrato.android.VelratoAppBase;
import velrato.android.app.cardio.CardioApplication;
import velrato.android.app.cardio.R;
import velrato.android.app.cardio.ui.map.RouteOverlay;
import velrato.android.common.ui.DialogBuilder;
import fenterix.android.common.ui.UiHelper;
import fenterix.android.common.util.MovingAverage;

import java.util.Date;
import java.util.List;

/**
 * Display the details of a single workout, which are saved by the application.
 */
public class HistoryDetails extends WorkoutActivity {
    /**
     * Configured once in initChart and handed to a.a.a_2.a in onResume. Each series renderer is
     * added right after its series joins dataset, so both lists hold them in the same order.
     */
    private a.a.c.d chartRenderer;
	RouteOverlay savedTraceOverlay;
	private List overlays;
    /**
     * Created on the first resume whose record has hasLongRoute, so it stays null for workouts
     * without one.
     */
    private b_2 chartView;

    // speed
    private a.a.b.c speedSeries;
    /**
     * Holds speedSeries and avgSpeedSeries. It is created with the field, so initChart can add to
     * it before any chart view exists.
     */
    private a.a.b.d dataset = new a.a.b.d();
    private a.a.b.e avgSpeedSeries;


	@Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// add trace route overlay
		Resources res = getResources();

		savedTraceOverlay = new RouteOverlay(
			res.getColor(R.color.trace_path_colour),
			res.getInteger(R.integer.trace_path_width),
			res.getInteger(R.integer.trace_path_alpha)
		);

		overlays = mapView.getOverlays();
		overlays.add(savedTraceOverlay);

        // Runs after the overlay setup and before any onResume, so chartRenderer and both series
        // exist when onResume builds the chart view.
        initChart();
    }

    @Override
	protected void onResume() {
		super.onResume();

		CardioApplication.armSyncTimer();

		Intent intent = getIntent();
		if (intent==null) finish();
		// A missing extra yields id 0, which goes to getActivity like any other id; a null record
		// closes the screen.
		long recordId = intent.getLongExtra("activityrecordid", 0);

		workoutRecord = CardioApplication.database.getActivity(recordId);
		// finish() does not end the method, which is why all view updates sit in the else branch.
		if (workoutRecord==null) {
			finish();

		} else {
			UiHelper.setViewText(this, R.id.title, workoutRecord.name + " - " + DateUtils.formatDateTime(this, workoutRecord.date, DateUtils.FORMAT_SHOW_DATE));
			// The distance is truncated to a long both for the formatted number and for choosing
			// the unit.
			distanceView.setText(CardioApplication.formatDistance(this, (long) workoutRecord.distance, false));
			distanceUnitView.setText(CardioApplication.getDistanceUnit(this, (long) workoutRecord.distance));
			String durationString = DateUtils.formatElapsedTime(workoutRecord.duration);
			durationView.setText(durationString);
			speedView.setText(CardioApplication.formatSpeed(this, workoutRecord.avSpeed, false));
			speedUnitView.setText(CardioApplication.getSpeedUnit(this));
			caloriesView.setText(getString(R.string.workout_calories_nounit, (double) workoutRecord.kcal));

			// Cleared on every resume, so the overlay starts empty each time the screen returns.
			savedTraceOverlay.clear();

			// The map and graph buttons appear only for records with hasLongRoute, the same
			// condition that guards the chart setup below.
			findViewById(R.id.button_show_map).setVisibility(workoutRecord.hasLongRoute ? View.VISIBLE : View.GONE);
			findViewById(R.id.button_show_graph).setVisibility(workoutRecord.hasLongRoute ? View.VISIBLE : View.GONE);

			if (workoutRecord.hasLongRoute) {
	            // The chart view and its data are set up once per activity instance. Later resumes
	            // only call chartView.d() and do not reload the trace.
	            if (chartView==null) {
	                chartView = a.a.a_2.a(this, dataset, chartRenderer, null);
	        		((LinearLayout) findViewById(R.id.chart)).addView(chartView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	                loadChartData(recordId, workoutRecord.avSpeed);

	            } else {
	                chartView.d();
	            }
	        }
		}
	}

    @Override
	protected void onPause() {
    	super.onPause();

		CardioApplication.cancelSyncTimer();
	}

    @Override
	protected void initOverlays() {
		// nothing
	}

    @Override
	public void clickedShowGraph(View view) {
		// Acts only while the map is shown, switching back with the stats-in and map-out
		// animations.
		if (!isMapShown()) {
			contentSwitcher.setInAnimation(statsInAnimation);
			contentSwitcher.setOutAnimation(mapOutAnimation);
			contentSwitcher.showPrevious();
		}
	}

    @Override
	public void clickedShowMap(View view) {
		super.animateToMap(new LoadRouteRunnable(this));
	}

    @Override
	protected void unregisterListeners() {
		// nothing
	}

    @Override
	protected void restoreWorkout() {
		// nothing
	}

    @Override
    protected Dialog onCreateDialog(int id) {
        // Only the first button gets a listener; the second is added through setButton without
        // one.
        if (id==2001) {
            return new DialogBuilder(this)
                    .setMessage(R.string.confirm_delete_workout)
                    .setButtonWithListener(DialogBuilder.button1Id, R.string.confirm_delete_workout_yes, new HistoryDetailsClickListener(this))
                    .setButton(DialogBuilder.button2Id, R.string.confirm_delete_workout_no)
                    .create();
        }
        return super.onCreateDialog(id);
    }


    @Override
    protected void initLayout() {
		setContentView(R.layout.workout_history_view);
		((TextView) findViewById(R.id.title)).setText(R.string.workout_stats_title);
    }

    @Override
	protected void setState(int newState) {
		// n/a
	}

    @Override
	protected void startGps() {
		// n/a
	}

	// deletes the shown workout and closes the screen
	final void deleteWorkout() {
    	// Uses workoutRecord.id, so workoutRecord must already be loaded by onResume before this
    	// is called.
    	CardioApplication.database.markActivityDeleted(workoutRecord.id);
    	finish();
	}

    /**
     * The five settings go through overloads of a, so pointSize is cast to float to keep it apart
     * from the int colour.
     */
    private a.a.c.f buildSeriesRenderer(a.a.a.d style, int pointSize, int color, boolean fill, a.a.c.a_2 dotFilter) {
        a.a.c.f renderer = new a.a.c.f();
        renderer.a(style);
        renderer.a(dotFilter);
        renderer.a((float) pointSize);
        renderer.a(color);
        renderer.a(fill);
        return renderer;
    }

	// sets up the chart renderer with a speed series and an average speed line
	private void initChart() {
        chartRenderer = new a.a.c.d();
        chartRenderer.a(false);
        chartRenderer.d(16f);
        chartRenderer.a(20f);
        chartRenderer.b(40f);
        chartRenderer.a(new int[]{ 40, 0, 30, 0 });
        chartRenderer.p(Color.BLACK);
        chartRenderer.a(Paint.Align.LEFT);
        chartRenderer.b(Color.WHITE);
        chartRenderer.f(false);
        chartRenderer.g(false);
        chartRenderer.a(false,false);
        chartRenderer.b(false);
        chartRenderer.n(0);
        chartRenderer.e(false);
        chartRenderer.d(false);
        chartRenderer.c(true);
        chartRenderer.q(getResources().getColor(R.color.chart_grid));

        // datasets
        speedSeries = new a.a.b.c(getString(R.string.chart_label_speed));
        dataset.a(speedSeries);

        // renderers
        a.a.c.a_2 dotFilter = new a.a.c.a_2(Paint.Cap.ROUND, Paint.Join.ROUND, 4f, null, 0);
        // The speed series uses point size 8 and the round-cap dotFilter built above; the average
        // line below uses size 4 and the static a.a.c.a_2.b.
        a.a.c.f speedRenderer = buildSeriesRenderer(a.a.a.d.POINT, 8, getResources().getColor(R.color.chart_line), true, dotFilter);
        chartRenderer.a(speedRenderer);

        avgSpeedSeries = new a.a.b.e(getString(R.string.chart_label_avgspeed));
        dataset.a(avgSpeedSeries);

        a.a.c.f avgSpeedRenderer = buildSeriesRenderer(a.a.a.d.POINT, 4, getResources().getColor(R.color.chart_avg), true, a.a.c.a_2.b);
        chartRenderer.a(avgSpeedRenderer);

        chartRenderer.L();
    }

    private void loadChartData(long recordId, double avgSpeed) {
    	MovingAverage speedAverage = new MovingAverage(5);
    	MovingAverage paceAverage = new MovingAverage(5);
    	double speed, speedMu;
    	long lastTime = -1, firstTime = -1;

    	// load dataset, graph
    	Cursor cursor = CardioApplication.database.getTraceCursor(recordId);

    	// The row count sets the thinning step below.
    	int dataPoints = cursor.getCount();
    	final int plotPoints = 400; // for long workouts, determines the resolution (number of datapoints to keep)
    	int dataStep = 0;
		if (dataPoints > plotPoints) {
			// Integer division: 1000 rows give a step of 2 and 500 plotted points. From 401 to 799
			// rows the step is 1 and every row is plotted. For 400 rows or fewer, dataStep stays 0
			// and no row is skipped.
			dataStep = (dataPoints / plotPoints);
		}

		int rowsRead = 0;

    	// rowsRead counts every row read, skipped ones included, so the modulo keeps rows
    	// dataStep, 2*dataStep and so on.
    	while (cursor.moveToNext()) {
			rowsRead++;
			if (dataStep>0) {
				if ((rowsRead % dataStep)!=0) continue;
			}

    		// Column 0 is used as a millisecond time for the x value, and column 1 is the speed,
    		// converted by the metric preference.
    		lastTime = cursor.getLong(0);
        	speed = CardioApplication.toSpeedUnit(cursor.getDouble(1), VelratoAppBase.prefs.isLengthUsesMetric());
			speedAverage.add(speed);
			paceAverage.add(60/speed);

			// Plots the running value of speedAverage (window 5), not the raw speed.
			speedSeries.a(new Date(lastTime), speedAverage.average);

			// firstTime keeps the first plotted time; lastTime ends as the last one.
			if (firstTime==-1) {
				firstTime = lastTime;
			}
		}
		cursor.close();

    	// straight average line from the first to the last plotted point
    	speedMu = CardioApplication.toSpeedUnit(avgSpeed, VelratoAppBase.prefs.isLengthUsesMetric());
    	// If no rows were plotted, firstTime and lastTime stay -1 and both points are added at -1.
    	avgSpeedSeries.a(firstTime, speedMu);
    	avgSpeedSeries.a(lastTime, speedMu);
    }

	public void clickedDeleteFromHistory(View v) {
		// Shows the confirmation dialog 2001 built in onCreateDialog.
		showDialog(2001);
	}
}
