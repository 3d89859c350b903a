/*
 * Fills the history with three workouts, or with one old one, and checks the three period pages,
 * their totals, their rows and the width of the distance bar. The pages load in the background, so
 * page() switches the pager and polls the main looper until that page's total shows the expected
 * text. A row opens HistoryDetails. Deleting the workout there and restarting History makes every
 * page load again with what is left.
 */
package velrato.android.app.cardio.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import velrato.android.ServerTest;
import velrato.android.app.cardio.R;
import velrato.android.app.cardio.Workouts;
import velrato.android.common.ui.DialogBuilder;
import velrato.android.common.ui.Screens;

/**
 * History: the this month, this year and all time pages with their totals and rows, current again
 * when the screen comes back.
 */
public class HistoryTest extends ServerTest {
	/**
	 * Milliseconds in a day.
	 */
	private static final long DAY = 24 * 3600 * 1000L;

	/** Shows page i and waits for its loader to deliver the given total. */
	private static View page(History history, int i, String workouts) throws InterruptedException {
		((ViewPager) history.findViewById(R.id.pager)).setCurrentItem(i);
		// Up to 500 tries 10 ms apart, about five seconds plus the idling, before giving up.
		for (int wait = 0; wait < 500; wait++) {
			shadowOf(Looper.getMainLooper()).idle();
			// The tag under which the pager's fragment for position i is found: the pager's id and
			// the position.
			HistoryPeriodFragment fragment = (HistoryPeriodFragment) history.getSupportFragmentManager()
					.findFragmentByTag("android:switcher:" + R.id.pager + ":" + i);
			// Waiting for the expected total, not just for the fragment, waits out the loader,
			// since a total from older data does not match.
			if (fragment != null && text(fragment.getView(), R.id.total_activities).equals(workouts))
				return fragment.getView();
			Thread.sleep(10);
		}
		throw new AssertionError("page " + i + " does not show " + workouts);
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // text measured as on a device
	public void pagesShowTotalsAndRowsThatOpenDetailsAndFollowADelete() throws Exception {
		long now = System.currentTimeMillis();
		// The newest workout, so the first row this month.
		long run = Workouts.add(511, now, 1200, 3000, 300).id;
		// One second older, with no distance.
		Workouts.add(520, now - 1000, 1800, 0, 250);
		// 400 days back: outside this month and this year, counted in all time only.
		Workouts.add(510, now - 400 * DAY, 600, 800, 50);
		ActivityController<History> controller = Robolectric.buildActivity(History.class).setup();
		History history = controller.get();
		ViewPager pager = (ViewPager) history.findViewById(R.id.pager);
		assertEquals("This month", pager.getAdapter().getPageTitle(0));
		assertEquals("This year", pager.getAdapter().getPageTitle(1));
		assertEquals("All time", pager.getAdapter().getPageTitle(2));

		View month = page(history, 0, "2 workouts");
		// 300 + 250.
		assertEquals("550 kcal burned", text(month, R.id.total_calories));
		ListView list = (ListView) month.findViewById(android.R.id.list);
		assertEquals(2, list.getCount());
		View gps = list.getChildAt(0);
		assertEquals(R.drawable.activity_running, shadowOf(((ImageView) gps.findViewById(R.id.activity_icon)).getDrawable()).getCreatedFromResId());
		assertEquals(DateUtils.formatDateTime(history, now, DateUtils.FORMAT_NO_YEAR | DateUtils.FORMAT_ABBREV_MONTH), text(gps, R.id.date));
		assertEquals("20:00", text(gps, R.id.duration));
		assertEquals("300 kcal", text(gps, R.id.kcal));
		assertEquals("3.00 km", text(gps, R.id.distance));
		// The longest distance in the list gets the full 220 px bar.
		assertEquals(220, gps.findViewById(R.id.distance).getLayoutParams().width); // the longest: full bar
		assertEquals("9.0 km/h", text(gps, R.id.avg_speed));
		// the speed of the row with the full bar shows whole on one line
		TextView speed = (TextView) gps.findViewById(R.id.avg_speed);
		// After layout the bar is really 220 px wide, so the speed beside it is measured in the
		// space left over.
		assertEquals(220, gps.findViewById(R.id.distance).getWidth());
		assertEquals(1, speed.getLineCount());
		assertTrue(speed.getPaint().measureText("9.0 km/h") <= speed.getWidth() - speed.getTotalPaddingLeft() - speed.getTotalPaddingRight());
		View indoor = list.getChildAt(1);
		// The treadmill row has no distance, so its bar and speed are hidden.
		assertEquals(View.GONE, indoor.findViewById(R.id.distance).getVisibility());
		assertEquals(View.GONE, indoor.findViewById(R.id.avg_speed).getVisibility());

		list.performItemClick(gps, 0, list.getItemIdAtPosition(0));
		Intent details = shadowOf(history).getNextStartedActivity();
		assertEquals(HistoryDetails.class.getName(), details.getComponent().getClassName());
		assertEquals(run, details.getLongExtra("activityrecordid", 0));

		View all = page(history, 2, "3 workouts");
		// 300 + 250 + 50.
		assertEquals("600 kcal burned", text(all, R.id.total_calories));
		// Third row, the oldest workout.
		View walk = ((ListView) all.findViewById(android.R.id.list)).getChildAt(2);
		assertEquals("800 m", text(walk, R.id.distance));
		assertEquals(95, walk.findViewById(R.id.distance).getLayoutParams().width); // 50 + 170 * 800 / 3000

		// back from deleting the run in its details, the pages show what is left
		controller.pause().stop();
		HistoryDetails screen = Robolectric.buildActivity(HistoryDetails.class, details).setup().get();
		Screens.click(screen, R.string.layout_delete);
		shadowOf(screen).getDialogById(2001).findViewById(DialogBuilder.button1Id).performClick();
		// Restarting makes the pages load again from the database.
		controller.restart().start().resume();
		month = page(history, 0, "1 workout");
		// Only the treadmill workout is left this month.
		assertEquals("250 kcal burned", text(month, R.id.total_calories));
		assertEquals(1, ((ListView) month.findViewById(android.R.id.list)).getCount());
		// 250 + 50.
		assertEquals("300 kcal burned", text(page(history, 2, "2 workouts"), R.id.total_calories));
	}

	@Test
	public void emptyPeriodShowsItsEmptyView() throws Exception {
		// The only workout is 400 days old, so this month is empty.
		Workouts.add(510, System.currentTimeMillis() - 400 * DAY, 600, 800, 50);
		History history = Robolectric.buildActivity(History.class).setup().get();
		View month = page(history, 0, "0 workouts");
		assertEquals(View.VISIBLE, month.findViewById(android.R.id.empty).getVisibility());
		assertEquals(View.GONE, month.findViewById(android.R.id.list).getVisibility());
		// All time holds that one workout, so its empty view is hidden.
		assertEquals(View.GONE, page(history, 2, "1 workout").findViewById(android.R.id.empty).getVisibility());
	}
}
