/*
 * Binds workout rows from a cursor to the history_entry list rows. newView inflates a row once and
 * caches its child views in a HistoryViewHolder stored as the row's tag, and bindView reads that
 * holder back on every bind. bindView also reads totalDistance and densityScale from the owning
 * fragment, which the loader and onCreate set before any cursor arrives.
 */
package velrato.android.app.cardio.ui;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import velrato.android.app.cardio.CardioApplication;
import velrato.android.app.cardio.R;
import fenterix.android.common.util.SqliteUtils;
import fenterix.android.common.util.Logger;

class HistoryAdapter extends CursorAdapter {

	final LayoutInflater			inflater;
	final HistoryPeriodFragment		fragment;

	/**
	 * The inflater comes from the fragment's activity, so the fragment must be attached when the
	 * adapter is built.
	 */
	public HistoryAdapter(HistoryPeriodFragment fragment, Context context, Cursor c, boolean autoRequery) {
		super(context, c, autoRequery);
		this.fragment = fragment;
		inflater = fragment.getActivity().getLayoutInflater();
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {

		// Get references to the components
		HistoryViewHolder holder = (HistoryViewHolder)view.getTag();

		// extract distance
		double distance = SqliteUtils.getDouble(cursor, "distance");
		Logger.debug("HistoryPeriod", "bindView: relative width=" + ((int)((distance / fragment.totalDistance) * 100)));

		// update the duration and speed text views
		int duration = SqliteUtils.getInt(cursor, "duration");
		// formatElapsedTime treats the value as seconds, so 3725 is shown as 1:02:05.
		holder.durationView.setText(DateUtils.formatElapsedTime(duration));

		// set the appropriate icon image
		int activityDefId = SqliteUtils.getInt(cursor, "activity_def_id");
		holder.iconView.setImageDrawable(CardioApplication.getActivityIcon(activityDefId));

		// hide avg speed/velocity etc for non-gps activities
		boolean isGpsActivity = CardioApplication.isGpsActivity(activityDefId);

		holder.avgSpeedView.setVisibility(isGpsActivity ? View.VISIBLE : View.GONE);
		// The distance is hidden for non-GPS activities, and also when it truncates to zero, so
		// 0.7 counts as no distance.
		holder.distanceView.setVisibility(isGpsActivity && (long)distance > 0 ? View.VISIBLE : View.GONE);
		if (isGpsActivity) {
			holder.avgSpeedView.setText(CardioApplication.formatSpeed(context, SqliteUtils.getDouble(cursor, "av_speed"), true));
			holder.distanceView.setText(CardioApplication.formatDistance(context, (long)distance));
			ViewGroup.LayoutParams layoutParams = holder.distanceView.getLayoutParams();
			// The bar width is a 50 base plus up to 170 scaled by this workout's share of
			// totalDistance, then multiplied by densityScale. For example, 2500 of 5000 gives 50 +
			// 85 = 135, which is 270 at a scale of 2.
			layoutParams.width = (int)(((50 + (170 * (distance / fragment.totalDistance)))) * fragment.densityScale);
		}
		holder.kcalView.setText(fragment.getString(R.string.workout_calories, SqliteUtils.getDouble(cursor, "kcal")));
		// formatDateTime takes milliseconds and is given the stored date, with the year dropped
		// and the month abbreviated.
		holder.dateView.setText(DateUtils.formatDateTime(context, SqliteUtils.getLong(cursor, "date"), DateUtils.FORMAT_NO_YEAR | DateUtils.FORMAT_ABBREV_MONTH));

	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		Logger.debug("HistoryPeriod", "newView: ");
		View view = inflater.inflate(R.layout.history_entry, parent, false);
		HistoryViewHolder holder = new HistoryViewHolder(this);
		holder.durationView = (TextView)view.findViewById(R.id.duration);
		holder.avgSpeedView = (TextView)view.findViewById(R.id.avg_speed);
		holder.distanceView = (TextView)view.findViewById(R.id.distance);
		holder.dateView = (TextView)view.findViewById(R.id.date);
		holder.iconView = (ImageView)view.findViewById(R.id.activity_icon);
		holder.kcalView = (TextView)view.findViewById(R.id.kcal);
		view.setTag(holder);
		return view;
	}
}
