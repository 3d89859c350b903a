/*
 * Builds AboutScreen with Robolectric and checks it only through its views: the title, the
 * adapter's page count and the pages the pager has built. pageTexts reads those pages and is
 * shared with SignupProTest. The indicator then moves the pager to the last page, and the activity
 * is stopped and restarted. Last, clicking the sign-up text must start LoginSignup and finish the
 * screen.
 */
package velrato.android.common.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.widget.ImageView;
import android.widget.TextView;

import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import velrato.android.app.cardio.R;

/**
 * About / register for a user who is logged out: the free pages with their indicator, which marks
 * the page shown after a return too, and sign in leads to LoginSignup. (The pro pages show to a
 * logged-in member: see SignupProTest.)
 */
@RunWith(RobolectricTestRunner.class)
public class AboutScreenTest {
	/** The texts of the pages the pager holds now; each has its picture. */
	static List<String> pageTexts(AboutScreen about) {
		ViewPager pager = (ViewPager) about.findViewById(R.id.pager);
		List<String> texts = new ArrayList<>();
		// Only the pages the ViewPager has built are its children, by default the current one and
		// one on each side, so callers test with contains and never compare the whole list; on
		// page 2 of 3, only pages 1 and 2 are built.
		for (int i = 0; i < pager.getChildCount(); i++) {
			assertNotNull(((ImageView) pager.getChildAt(i).findViewById(R.id.about_image)).getDrawable());
			texts.add(((TextView) pager.getChildAt(i).findViewById(R.id.about_text)).getText().toString());
		}
		return texts;
	}

	@Test
	public void freePagesAndSignIn() {
		ActivityController<AboutScreen> controller = Robolectric.buildActivity(AboutScreen.class).setup();
		AboutScreen about = controller.get();
		String[] texts = about.getResources().getStringArray(R.array.about_texts);
		assertEquals(about.getString(R.string.register_free_title), ((TextView) about.findViewById(R.id.title)).getText().toString());
		ViewPager pager = (ViewPager) about.findViewById(R.id.pager);
		assertEquals(3, pager.getAdapter().getCount());
		assertTrue(pageTexts(about).contains(texts[0]));
		CirclePageIndicator indicator = (CirclePageIndicator) about.findViewById(R.id.indicator);
		// CirclePageIndicator.setCurrentItem moves the pager it is bound to, which the next line
		// checks.
		indicator.setCurrentItem(2);
		assertEquals(2, pager.getCurrentItem());
		assertTrue(pageTexts(about).contains(texts[2]));
		controller.pause().stop().restart().start().resume();
		// The indicator's current page is read by reflection from its private field, so the name
		// here must match the library's.
		assertEquals(pager.getCurrentItem(), (int) ReflectionHelpers.getField(indicator, "mCurrentPage"));

		Screens.click(about, R.string.signuplogin_signup_now);
		assertEquals(LoginSignup.class.getName(), shadowOf(about).getNextStartedActivity().getComponent().getClassName());
		assertTrue(about.isFinishing());
	}
}
