/*
 * Static helpers for the screen tests. click searches the activity's whole view tree for a
 * clickable view whose text is exactly a string resource, and fails the test when none is found.
 * submit builds LoginSignup, picks sign-up or login through click, fills both fields and presses
 * submit.
 */
package velrato.android.common.ui;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowStatFs;

import velrato.android.app.cardio.R;

/**
 * For the screen tests: clicks a shown view by its text, and fills and submits the e-mail form of
 * LoginSignup (its background task runs in place, its answer is handled before this returns; the
 * device is given free storage for the downloads).
 */
public final class Screens {
	public static final String EMAIL = "member@clubsite.example";
	public static final String PASSWORD = "runner123";

	public static void click(Activity activity, int textId) {
		String text = activity.getString(textId);
		ArrayList<View> views = new ArrayList<>();
		// FIND_VIEWS_WITH_TEXT also returns views whose text only contains the string, in any
		// case, so the loop below demands an exact match.
		activity.getWindow().getDecorView().findViewsWithText(views, text, View.FIND_VIEWS_WITH_TEXT);
		for (View view : views) {
			if (view.isClickable() && text.contentEquals(((TextView) view).getText())) {
				view.performClick();
				return;
			}
		}
		fail("nothing to click: " + text);
	}

	public static LoginSignup submit(boolean signUp, String email, String password) {
		// AsyncTask bodies then run on the calling thread, so the request is done when
		// performClick returns.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// room on the device's storage for the downloads
		ShadowStatFs.registerStats("/", 1000, 1000, 1000);
		LoginSignup screen = Robolectric.buildActivity(LoginSignup.class).setup().get();
		click(screen, signUp ? R.string.signuplogin_button_signup_email : R.string.signuplogin_button_existing);
		screen.loginInput.setText(email);
		screen.passwordInput.setText(password);
		screen.findViewById(R.id.button_email_signup_login).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return screen;
	}
}
