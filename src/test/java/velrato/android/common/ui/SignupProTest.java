/*
 * Follows a free member from login to pro: each step takes the intent the previous screen started
 * and builds the next activity from it, so every screen sees what the app passed along. No page
 * really loads in the WebView. The test takes the WebViewClient the activity installed and calls
 * its callbacks as the WebView would. The second test checks that only the success redirect
 * changes the member's status.
 */
package velrato.android.common.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.HttpAuthHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;

import velrato.android.ServerTest;
import velrato.android.VelratoAppBase;
import velrato.android.app.cardio.R;
import velrato.android.app.cardio.ui.MainMenu;

/**
 * Upgrade to pro: a logged-in free member reaches the payment page through the menu and the "Go
 * pro" pages; the page in the WebView is answered with the stored credentials; its success
 * redirect makes the member pro (and the main menu follows), any other redirect does not.
 */
public class SignupProTest extends ServerTest {
	private static WebView browser(SignupPro signup) {
		return (WebView) signup.findViewById(R.id.browser);
	}

	@Test
	public void freeMemberReachesThePaymentPageWhoseSuccessMakesThemPro() {
		Screens.submit(false, Screens.EMAIL, Screens.PASSWORD);
		MainMenu menu = Robolectric.buildActivity(MainMenu.class).setup().get();
		Screens.click(menu, R.string.layout_menu_register_pro);
		// Built from the menu's intent, the screen must show the pro title and pages rather than
		// the free ones.
		AboutScreen about = Robolectric.buildActivity(AboutScreen.class, shadowOf(menu).getNextStartedActivity()).setup().get();
		assertEquals(about.getString(R.string.register_pro_title), ((TextView) about.findViewById(R.id.title)).getText().toString());
		// With only two pages, both are built at once, so the size here is exact.
		assertEquals(2, AboutScreenTest.pageTexts(about).size());
		assertTrue(AboutScreenTest.pageTexts(about).contains(about.getResources().getStringArray(R.array.about_texts_pro)[0]));
		Screens.click(about, R.string.signup_pro_title);
		Intent upgrade = shadowOf(about).getNextStartedActivity();
		assertEquals(SignupPro.class.getName(), upgrade.getComponent().getClassName());
		assertTrue(about.isFinishing());

		SignupPro signup = Robolectric.buildActivity(SignupPro.class, upgrade).setup().get();
		WebView browser = browser(signup);
		assertEquals("http://riverside.clubsite.example/pro", shadowOf(browser).getLastLoadedUrl());
		WebViewClient page = shadowOf(browser).getWebViewClient();
		String[] answer = new String[2];
		// The handler records what the client answers; it must be the e-mail and password stored
		// by the login above.
		page.onReceivedHttpAuthRequest(browser, new HttpAuthHandler() {
			@Override
			public void proceed(String username, String password) {
				answer[0] = username;
				answer[1] = password;
			}
		}, "riverside.clubsite.example", "pro");
		assertEquals(Arrays.asList(Screens.EMAIL, Screens.PASSWORD), Arrays.asList(answer));
		assertFalse(VelratoAppBase.instance.isProUser());

		// True means the client took the URL itself and the WebView does not load it; with
		// success=1 it must show 701 and make the member pro.
		assertTrue(page.shouldOverrideUrlLoading(browser, "http://clubsite.example/pro/done?success=1"));
		assertEquals(701, (int) shadowOf(signup).getLastShownDialogId());
		assertTrue(VelratoAppBase.instance.isProUser());
		((AlertDialog) shadowOf(signup).getDialogById(701)).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Runs the work the button click posted, after which SignupPro must be finishing.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(signup.isFinishing());

		menu = Robolectric.buildActivity(MainMenu.class).setup().pause().get();
		// A pro member's menu must hide both register entries.
		assertEquals(View.GONE, menu.findViewById(R.id.mainmenu_entry_register).getVisibility());
		assertEquals(View.GONE, menu.findViewById(R.id.mainmenu_entry_register_pro).getVisibility());
	}

	@Test
	public void otherRedirectsLeaveTheMemberFree() {
		Screens.submit(true, "new.runner@clubsite.example", "secret12");
		SignupPro signup = Robolectric.buildActivity(SignupPro.class).setup().get();
		WebView browser = browser(signup);
		// A member who has just signed up gets this sign-up URL instead of the club page the
		// logged-in member above got.
		assertEquals("http://clubsite.example/pro/signup?api=api.clubsite.example", shadowOf(browser).getLastLoadedUrl());
		WebViewClient page = shadowOf(browser).getWebViewClient();
		// Any URL other than the done page must be left to the WebView (false) and show no dialog.
		assertFalse(page.shouldOverrideUrlLoading(browser, "http://clubsite.example/pro/card"));
		assertEquals(null, shadowOf(signup).getLastShownDialogId());
		// The done page with success=0 is still taken by the client, but it gives 702 and leaves
		// the member free.
		assertTrue(page.shouldOverrideUrlLoading(browser, "http://clubsite.example/pro/done?success=0"));
		assertEquals(702, (int) shadowOf(signup).getLastShownDialogId());
		assertFalse(VelratoAppBase.instance.isProUser());
	}
}
