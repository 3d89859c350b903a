package velrato.android.common.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.text.InputType;
import android.view.View;

import com.facebook.Session;

import java.util.Date;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import stubs.server.StubServer;
import velrato.android.AssetLoader;
import velrato.android.ServerTest;
import velrato.android.VelratoAppBase;
import velrato.android.app.cardio.R;

/**
 * Log in / sign up: e-mail login and sign-up against the server stand-in, their error dialogs,
 * facebook login through the facebook stand-in, and the form's own rules and buttons.
 */
public class LoginSignupTest extends ServerTest {
	/** One test stops the stand-in: each starts it afresh. */
	@Before
	public void restartServer() {
		StubServer.start(80);
	}

	@After
	public void dropFacebookToken() {
		Session.setTestToken(null, null);
		Session.setActiveSession(null);
	}

	private static int lastDialog(LoginSignup screen) {
		// Robolectric gives an Integer that is null when no dialog was shown; unboxing it here
		// then throws NullPointerException instead of failing an assert.
		return shadowOf(screen).getLastShownDialogId();
	}

	@Test
	public void emailLoginStoresCredentialsProfileAndClub() {
		LoginSignup screen = Screens.submit(false, Screens.EMAIL, Screens.PASSWORD);
		assertEquals(2002, lastDialog(screen));
		assertTrue(VelratoAppBase.instance.isLoggedIn());
		assertEquals("authtype.basicauth", VelratoAppBase.prefs.getAuthType());
		assertEquals(Screens.EMAIL, VelratoAppBase.prefs.getEmail());
		assertEquals(Screens.PASSWORD, VelratoAppBase.prefs.getPassword());
		// The profile copy in the prefs must not hold the raw e-mail or password.
		assertNotEquals(Screens.EMAIL, VelratoAppBase.prefs.getString("profile.email"));
		assertFalse(VelratoAppBase.prefs.getString("profile.password").contains(Screens.PASSWORD));
		assertEquals("Sam Member", VelratoAppBase.prefs.getString("profile.fullname"));
		assertEquals("Riverside Runners", VelratoAppBase.prefs.getString("primary_club.name"));
		assertEquals("riverside.clubsite.example", VelratoAppBase.getDomain());
		// The club logo must be downloaded during login; Screens.submit gives the device free
		// storage so this can pass.
		assertTrue(AssetLoader.isAssetCached(VelratoAppBase.prefs.getString("primary_club.logo")));
		((AlertDialog) shadowOf(screen).getDialogById(2002)).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The click posts work to the main looper; idling runs it, after which the screen must be
		// finishing.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(screen.isFinishing());
	}

	@Test
	public void loginErrorsShowTheirDialogs() {
		// Exactly three wrong passwords: each must give 2003, and together they set up the refusal
		// the fourth attempt meets.
		for (int i = 0; i < 3; i++) {
			assertEquals(2003, lastDialog(Screens.submit(false, Screens.EMAIL, "wrong-password")));
		}
		assertFalse(VelratoAppBase.instance.isLoggedIn());
		// Wrong passwords alone leave the account-error flag unset; only the later refusal sets
		// it.
		assertFalse(VelratoAppBase.prefs.getBoolean("acount_error"));
		// the server answers 450 after three wrong passwords
		assertEquals(2004, lastDialog(Screens.submit(false, Screens.EMAIL, Screens.PASSWORD)));
		assertTrue(VelratoAppBase.prefs.getBoolean("acount_error"));
		assertFalse(VelratoAppBase.instance.isLoggedIn());

		StubServer.stop();
		assertEquals(2005, lastDialog(Screens.submit(false, Screens.EMAIL, Screens.PASSWORD)));
		assertFalse(VelratoAppBase.instance.isLoggedIn());
	}

	@Test
	public void signUpCreatesTheAccountOrShowsTheServersMessage() {
		// as a refused facebook login leaves it
		VelratoAppBase.prefs.putBoolean("acount_error", true);
		LoginSignup screen = Screens.submit(true, "new.runner@clubsite.example", "secret12");
		assertEquals(1003, lastDialog(screen));
		assertNotNull(StubServer.account("new.runner@clubsite.example"));
		assertEquals("authtype.basicauth", VelratoAppBase.prefs.getAuthType());
		assertEquals("new.runner@clubsite.example", VelratoAppBase.prefs.getEmail());
		assertEquals("secret12", VelratoAppBase.prefs.getPassword());
		assertFalse(VelratoAppBase.prefs.getBoolean("acount_error"));

		screen = Screens.submit(true, Screens.EMAIL, "another1");
		// A second sign-up with an address already registered gives 1004, whose message must name
		// that address.
		assertEquals(1004, lastDialog(screen));
		assertEquals("The e-mail address " + Screens.EMAIL + " is already registered.",
				shadowOf((AlertDialog) shadowOf(screen).getDialogById(1004)).getMessage().toString());

		// a password with a quote and a backslash, whose Base64 form holds a '+': sign up, then log in
		assertEquals(1003, lastDialog(Screens.submit(true, "quote.runner@clubsite.example", "say\"hi\\?>")));
		assertEquals(2002, lastDialog(Screens.submit(false, "quote.runner@clubsite.example", "say\"hi\\?>")));
	}

	@Test
	public void facebookLoginIsRefusedWithoutTokenAndLogsInWithOne() {
		// This test clicks the button itself instead of using Screens.submit, so it must make
		// AsyncTask bodies run on the calling thread here too.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		LoginSignup screen = Robolectric.buildActivity(LoginSignup.class).setup().get();
		screen.findViewById(R.id.button_login_facebook).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2007, lastDialog(screen));
		assertTrue(VelratoAppBase.prefs.getBoolean("acount_error"));
		assertFalse(VelratoAppBase.instance.isLoggedIn());

		// 3600000 ms puts the expiry one hour after now.
		Session.setTestToken("fb-token-1", new Date(System.currentTimeMillis() + 3600000));
		// A new screen, so the dialog id read next can only come from this attempt and not from
		// the 2007 above.
		screen = Robolectric.buildActivity(LoginSignup.class).setup().get();
		screen.findViewById(R.id.button_login_facebook).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2006, lastDialog(screen));
		assertEquals("authtype.facebook", VelratoAppBase.prefs.getAuthType());
		assertFalse(VelratoAppBase.prefs.getBoolean("acount_error"));
		assertNotNull(StubServer.account("fb-token-1"));
	}

	@Test
	public void formRulesAndOtherButtons() {
		LoginSignup screen = Robolectric.buildActivity(LoginSignup.class).setup().get();
		Screens.click(screen, R.string.signuplogin_button_existing);
		View submit = screen.findViewById(R.id.button_email_signup_login);
		// Expected limits, inclusive: login 3 to 50 characters, password 6 to 30. Cases 0 to 3
		// each break one limit by one character (2, 5, 51 and 31) and must keep submit disabled;
		// cases 4 and 5 sit on the lower and upper bounds and must enable it.
		String[][] cases = {{"ab", "123456"}, {"abc", "12345"}, {"a".repeat(51), "123456"}, {"abc", "1".repeat(31)},
				{"abc", "123456"}, {"a".repeat(50), "1".repeat(30)}};
		for (int i = 0; i < cases.length; i++) {
			screen.loginInput.setText(cases[i][0]);
			screen.passwordInput.setText(cases[i][1]);
			assertEquals("case " + i, i >= 4, submit.isEnabled());
		}

		screen.findViewById(R.id.check_show_password).performClick();
		// The first click must clear the password variation bit so the text shows; the second sets
		// it again.
		assertEquals(0, screen.passwordInput.getInputType() & InputType.TYPE_TEXT_VARIATION_PASSWORD);
		screen.findViewById(R.id.check_show_password).performClick();
		assertEquals(InputType.TYPE_TEXT_VARIATION_PASSWORD, screen.passwordInput.getInputType() & InputType.TYPE_TEXT_VARIATION_PASSWORD);

		Screens.click(screen, R.string.signuplogin_forgot_password);
		Intent browser = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://clubsite.example/user/forgot-password", browser.getDataString());

		screen.onBackPressed();
		Screens.click(screen, R.string.signuplogin_show_more);
		assertEquals(AboutScreen.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		assertTrue(screen.isFinishing());

		screen = Robolectric.buildActivity(LoginSignup.class).setup().get();
		Screens.click(screen, R.string.signuplogin_remindlater);
		assertTrue(screen.isFinishing());
		assertEquals(null, shadowOf(screen).getNextStartedActivity());
	}
}
