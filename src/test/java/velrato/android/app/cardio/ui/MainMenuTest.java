/*
 * Drives MainMenu under Robolectric and reads what each click does from the shadow's queue of
 * started activities, taking one intent per click in order. The first test stamps the teaser time
 * in advance, so onResume queues no login teaser ahead of the button intents. The second test
 * walks the teaser's one-hour window with pause/resume cycles. It then logs in through
 * Screens.submit, after which the register rows swap, the teaser stops and the website link
 * carries an auto-login key.
 */
package velrato.android.app.cardio.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import velrato.android.ServerTest;
import velrato.android.VelratoAppBase;
import velrato.android.app.cardio.R;
import velrato.android.common.ui.AboutScreen;
import velrato.android.common.ui.LoginSignup;
import velrato.android.common.ui.Screens;

/**
 * Main menu: every button reaches its screen or the browser; the register entries and the login
 * teaser follow the login state.
 */
public class MainMenuTest extends ServerTest {
	/**
	 * Returns the next intent the activity started after the click, or null if it started none.
	 * The queue is read in order, so an intent left over from an earlier step would come back here
	 * instead.
	 */
	private static Intent clicked(MainMenu menu, int textId) {
		Screens.click(menu, textId);
		return shadowOf(menu).getNextStartedActivity();
	}

	@Test
	public void buttonsReachTheirScreens() {
		// A fresh timestamp counts as a teaser just shown, so the first queued intent is the one
		// from the workout button.
		VelratoAppBase.prefs.putLong("teasershown", System.currentTimeMillis());
		MainMenu menu = Robolectric.buildActivity(MainMenu.class).setup().get();
		// An empty queue before any click proves that setup itself started nothing.
		assertNull(shadowOf(menu).getNextStartedActivity());
		assertEquals(WorkoutActivity.class.getName(), clicked(menu, R.string.layout_menu_workout).getComponent().getClassName());
		assertEquals(History.class.getName(), clicked(menu, R.string.layout_menu_history).getComponent().getClassName());
		assertEquals(Settings.class.getName(), clicked(menu, R.string.layout_menu_settings).getComponent().getClassName());
		assertEquals(AboutScreen.class.getName(), clicked(menu, R.string.layout_menu_register).getComponent().getClassName());
		// Outside links open the browser through ACTION_VIEW rather than an app screen.
		Intent facebook = clicked(menu, R.string.layout_menu_facebook);
		assertEquals(Intent.ACTION_VIEW, facebook.getAction());
		assertEquals("http://clubsite.example/facebook", facebook.getDataString());
		Intent site = clicked(menu, R.string.layout_menu_website);
		assertEquals(Intent.ACTION_VIEW, site.getAction());
		assertEquals("http://clubsite.example/", site.getDataString());
	}

	@Test
	public void registerEntriesAndTeaserFollowLoginState() {
		ActivityController<MainMenu> controller = Robolectric.buildActivity(MainMenu.class).setup();
		MainMenu menu = controller.get();
		assertEquals(View.VISIBLE, menu.findViewById(R.id.mainmenu_entry_register).getVisibility());
		assertEquals(View.GONE, menu.findViewById(R.id.mainmenu_entry_register_pro).getVisibility());
		// first run: the teaser opens, then not again within the hour
		Intent teaser = shadowOf(menu).getNextStartedActivity();
		assertEquals(LoginSignup.class.getName(), teaser.getComponent().getClassName());
		// The flags must equal NO_HISTORY exactly, so any extra flag on the teaser intent fails
		// this check.
		assertEquals(Intent.FLAG_ACTIVITY_NO_HISTORY, teaser.getFlags());
		// Each pause/resume cycle runs onResume again, which is where the teaser is decided.
		controller.pause().resume();
		assertNull(shadowOf(menu).getNextStartedActivity());
		// Fifty-nine minutes ago is still inside the hour, and the next step's sixty-one minutes
		// is past it, so the cutoff lies between the two.
		VelratoAppBase.prefs.putLong("teasershown", System.currentTimeMillis() - 59 * 60 * 1000);
		controller.pause().resume();
		assertNull(shadowOf(menu).getNextStartedActivity());
		VelratoAppBase.prefs.putLong("teasershown", System.currentTimeMillis() - 61 * 60 * 1000);
		controller.pause().resume();
		assertEquals(LoginSignup.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());

		// logged in: only the pro entry, no teaser, and the web site through the auto-login
		Screens.submit(false, Screens.EMAIL, Screens.PASSWORD);
		// Zero is far outside the hour, so the missing teaser afterwards can only come from the
		// login state.
		VelratoAppBase.prefs.putLong("teasershown", 0);
		controller.pause().resume();
		assertNull(shadowOf(menu).getNextStartedActivity());
		assertEquals(View.GONE, menu.findViewById(R.id.mainmenu_entry_register).getVisibility());
		assertEquals(View.VISIBLE, menu.findViewById(R.id.mainmenu_entry_register_pro).getVisibility());
		// The key is the URL-safe Base64 of email:password in UTF-8, with the padding that Java's
		// encoder keeps by default.
		String key = Base64.getUrlEncoder().encodeToString((Screens.EMAIL + ":" + Screens.PASSWORD).getBytes(StandardCharsets.UTF_8));
		assertEquals("http://riverside.clubsite.example/user/autologin?key=" + key + "&redirect=",
				clicked(menu, R.string.layout_menu_website).getDataString());
		assertEquals(AboutScreen.class.getName(), clicked(menu, R.string.layout_menu_register_pro).getComponent().getClassName());
	}
}
