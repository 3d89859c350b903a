/*
 * Supplies three history pages, passing each page position as the fragment's periodNum. The title
 * order must therefore match the loader's mapping of 0 to month, 1 to year and 2 to all time.
 */
package velrato.android.app.cardio.ui;

import android.content.res.Resources;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import velrato.android.app.cardio.R;

public class HistoryPagerAdapter extends FragmentPagerAdapter {
	final private String titles[] = new String[3];

	public HistoryPagerAdapter(FragmentManager fm, Resources resources) {
		super(fm);
		titles[0] = resources.getString(R.string.history_this_month);
		titles[2] = resources.getString(R.string.history_all_time);
		titles[1] = resources.getString(R.string.history_this_year);
	}

	@Override
	public int getCount() {
		return 3;
	}

	@Override
	public Fragment getItem(int i) {
		return HistoryPeriodFragment.newInstance(i);
	}

	@Override
	public CharSequence getPageTitle(int position) {
		// Positions above 2 fall outside the three-element titles array.
		return titles[position];
	}
}
