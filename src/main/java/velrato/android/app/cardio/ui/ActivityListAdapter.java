/*
 * Supplies SelectWorkoutActivity's list with one row per activity type, showing that type's icon
 * and name. Row views are inflated from the entry layout only when the list has no view to
 * recycle. Item ids are the types' typeId values, so a click handler receives the type id
 * directly.
 */
package velrato.android.app.cardio.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import velrato.android.app.cardio.ActivityType;
import velrato.android.app.cardio.R;

import java.util.List;

class ActivityListAdapter extends BaseAdapter
{
	final SelectWorkoutActivity activity;
	/**
	 * Raw list whose elements are cast to ActivityType on every access; an element of any other
	 * type throws ClassCastException.
	 */
	private final List activityTypes;

	public ActivityListAdapter(SelectWorkoutActivity activity, List activityTypes)
	{
		this.activity = activity;
		this.activityTypes = activityTypes;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		if (convertView == null)
			convertView = activity.getLayoutInflater().inflate(R.layout.activitylist_entry, parent, false);

		ImageView image = (ImageView)convertView.findViewById(R.id.activity_icon);
		image.setImageDrawable(((ActivityType)activityTypes.get(position)).icon);

		TextView name = (TextView)convertView.findViewById(R.id.activity_name);
		name.setText(((ActivityType)activityTypes.get(position)).name);

		return convertView;
	}

	@Override
	public int getCount()
	{
		return activityTypes.size();
	}

	@Override
	public Object getItem(int position)
	{
		return activityTypes.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		// The value returned here is the id argument that WorkoutItemClickListener.onItemClick
		// receives.
		return ((ActivityType)activityTypes.get(position)).typeId;
	}
}
