package velrato.android.app.cardio.ui;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import velrato.android.app.cardio.R;

/**
 * UI component which shows the list of workouts for one history period.
 */

public class HistoryPeriodFragment extends ListFragment implements LoaderManager.LoaderCallbacks {

	//////////////////////////////////////////////////////////////////////////////

	double				totalDistance;
	/**
	 * Filled in by HistoryLoader before the cursor is delivered, and read in onDataLoaded.
	 */
	double				totalCalories;
	int					totalWorkouts;
	/**
	 * Multiplies the distance bar widths in HistoryAdapter.
	 */
	int					densityScale;		// screen density relative to the default density

	private int					periodNum;
	private HistoryAdapter		adapter;
	private View				emptyView;
	private ListView			listView;
	private TextView			totalActivitiesView;
	private TextView			totalCaloriesView;

	//////////////////////////////////////////////////////////////////////////////

	public HistoryPeriodFragment() {
	}

	//////////////////////////////////////////////////////////////////////////////
	// Fragment lifecycle methods

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// create an adapter for the list view. The adapter maps workout rows onto the UI
		adapter = new HistoryAdapter(this, getActivity().getApplicationContext(), null, true);
		setListAdapter(adapter);

		// initialise our loader for this fragment, which loads the data in the background
		getLoaderManager().initLoader(periodNum, null, this);

	}

	public static HistoryPeriodFragment newInstance(int periodNum) {
		HistoryPeriodFragment fragment = new HistoryPeriodFragment();
		Bundle args = new Bundle();
		// Passed as arguments so the period survives the fragment being recreated.
		args.putInt("periodnum", periodNum);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Period 0 (this month) is used when no arguments are present.
		periodNum = (getArguments() != null ? getArguments().getInt("periodnum") : 0);

		// work out the density scale used for the distance bar widths
		DisplayMetrics metrics = new DisplayMetrics();
		metrics.setToDefaults();
		densityScale = (metrics.densityDpi / DisplayMetrics.DENSITY_DEFAULT);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View result = inflater.inflate(R.layout.history_period, container, false);
		// get references to the controls
		listView = (ListView)result.findViewById(android.R.id.list);
		emptyView = result.findViewById(android.R.id.empty);
		totalActivitiesView = (TextView)result.findViewById(R.id.total_activities);
		totalCaloriesView = (TextView)result.findViewById(R.id.total_calories);
		return result;
	}

	@Override
	public void onListItemClick(ListView listView, View v, int position, long id) {

		// create and show activity details activity
		startActivity(new Intent(getActivity(), HistoryDetails.class).putExtra("activityrecordid", id));
	}

	@Override
	public Loader onCreateLoader(int id, Bundle args) {
		return new HistoryLoader(this, getActivity(), id);
	}

	public void onDataLoaded(Loader<Cursor> loader, Cursor data) {

		// populate totals
		totalActivitiesView.setText(getResources().getQuantityString(R.plurals.total_workouts, totalWorkouts, totalWorkouts));
		totalCaloriesView.setText(getString(R.string.total_calories, totalCalories));

		// apply new data to the list
		adapter.swapCursor(data);
		// An empty result hides the list and shows the empty view instead.
		boolean hasItems = data.getCount() > 0;
		listView.setVisibility(hasItems ? View.VISIBLE : View.GONE);
		emptyView.setVisibility(hasItems ? View.GONE : View.VISIBLE);
	}

	@Override
	public void onLoaderReset(Loader loader) {
		// clear down the adapter
		adapter.swapCursor(null);
	}

	@Override
	public void onLoadFinished(Loader loader, Object data) {
		onDataLoaded(loader, (Cursor)data);
	}

}
