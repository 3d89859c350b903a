/*
 * Drives the Settings screen under Robolectric, mostly after a login through Screens.submit fills
 * the profile and club prefs from the server. The first test reads the profile and totals, then
 * confirms the logout dialog. It checks that the login, prefs, cached logo and saved activities
 * are all cleared. The second test works the unit toggles and the sync checkboxes and watches the
 * prefs they write. It then uses pause/resume to reload the distance display and the profile
 * picture. The last test checks what the screen hides and offers when no one is logged in.
 */
package velrato.android.app.cardio.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import velrato.android.AssetLoader;
import velrato.android.ServerTest;
import velrato.android.VelratoAppBase;
import velrato.android.app.cardio.ActivityRecord;
import velrato.android.app.cardio.CardioApplication;
import velrato.android.app.cardio.R;
import velrato.android.common.ui.LoginSignup;
import velrato.android.common.ui.Screens;

/**
 * Settings: the profile, totals, unit toggles and sync options of a logged-in member, the logout,
 * and what a logged-out user sees.
 */
public class SettingsTest extends ServerTest {
	private static String text(Settings settings, int id) {
		return ((TextView) settings.findViewById(id)).getText().toString();
	}

	private static int visibility(Settings settings, int id) {
		return settings.findViewById(id).getVisibility();
	}

	@Test
	public void showsTheProfileAndLogsOut() throws Exception {
		// The login fills the profile prefs that the screen reads in setup.
		Screens.submit(false, Screens.EMAIL, Screens.PASSWORD);
		// The logo key is read before logout, since logout clears the prefs, and is used later to
		// check that the cached asset is gone.
		String logo = VelratoAppBase.prefs.getString("primary_club.logo");
		// One saved activity gives the logout's database wipe something to remove.
		CardioApplication.database.saveActivity(new ActivityRecord(511, 1, "Running", null));
		Settings settings = Robolectric.buildActivity(Settings.class).setup().get();
		assertEquals("Sam Member", text(settings, R.id.user_name));
		assertEquals("(sam)", text(settings, R.id.user_username));
		assertEquals(settings.getString(R.string.settings_logged_in_basicauth), text(settings, R.id.user_authstatus));
		assertEquals("Last sync: -", text(settings, R.id.lastsync));
		assertEquals("770", text(settings, R.id.totalcalories_amount));
		assertEquals("25", text(settings, R.id.totaldistance_amount));
		assertEquals("90", text(settings, R.id.totalminutes_amount));
		assertEquals("77", text(settings, R.id.fitnesspoints_amount));
		// With no avatar cached and no female gender set, the picture is the male default
		// drawable.
		assertEquals(R.drawable.profile_nopic_male, shadowOf(((ImageView) settings.findViewById(R.id.profile_image)).getDrawable()).getCreatedFromResId());
		assertEquals(View.VISIBLE, visibility(settings, R.id.prefs_section_sync));
		assertEquals(View.GONE, visibility(settings, R.id.button_login));
		assertEquals("version 1.0", text(settings, R.id.appversion));

		// The logout button only opens a confirmation, and the member stays logged in until its
		// positive button is pressed.
		Screens.click(settings, R.string.signuplogin_button_logout);
		AlertDialog confirm = (AlertDialog) shadowOf(settings).getDialogById(1005);
		assertTrue(confirm.isShowing());
		assertTrue(VelratoAppBase.instance.isLoggedIn());
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling runs the logout work posted to the main looper before its effects are checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(VelratoAppBase.instance.isLoggedIn());
		assertNull(VelratoAppBase.prefs.getString("profile.fullname"));
		assertFalse(AssetLoader.isAssetCached(logo));
		assertTrue(settings.isFinishing());
		// The activity table is emptied off the main thread, so this polls up to 100 times at 50
		// ms, about five seconds, before the final check.
		for (int i = 0; i < 100 && CardioApplication.database.countAllActivities() > 0; i++) {
			Thread.sleep(50);
		}
		assertEquals(0, CardioApplication.database.countAllActivities());
	}

	@Test
	public void unitsSyncOptionsAndPictureOfALoggedInMember() throws Exception {
		Screens.submit(false, Screens.EMAIL, Screens.PASSWORD);
		ActivityController<Settings> controller = Robolectric.buildActivity(Settings.class).setup();
		Settings settings = controller.get();
		// Each unit toggle must move profile.lastmodified past this value.
		long modified = VelratoAppBase.prefs.getLong("profile.lastmodified", 0);
		settings.findViewById(R.id.toggle_length_imperial).performClick();
		settings.findViewById(R.id.toggle_weight_imperial).performClick();
		assertFalse(VelratoAppBase.prefs.isLengthUsesMetric());
		assertFalse(VelratoAppBase.prefs.isWeightUsesMetric());
		assertTrue(VelratoAppBase.prefs.getLong("profile.lastmodified", 0) > modified);
		assertTrue(settings.findViewById(R.id.toggle_length_imperial).isSelected());
		assertFalse(settings.findViewById(R.id.toggle_length_metric).isSelected());
		// Each unit pair acts as a two-state switch: choosing metric weight deselects the imperial
		// one.
		settings.findViewById(R.id.toggle_weight_metric).performClick();
		assertTrue(VelratoAppBase.prefs.isWeightUsesMetric());
		assertFalse(settings.findViewById(R.id.toggle_weight_imperial).isSelected());

		CheckBox auto = (CheckBox) settings.findViewById(R.id.option_sync_auto);
		CheckBox wifiOnly = (CheckBox) settings.findViewById(R.id.option_sync_wifi_only);
		// After a fresh login, auto sync starts on and Wi-Fi only starts off.
		assertTrue(auto.isChecked());
		assertFalse(wifiOnly.isChecked());
		wifiOnly.performClick();
		auto.performClick();
		assertTrue(VelratoAppBase.prefs.getBoolean("sync.wifionly"));
		// With a default of true, getOrPutBoolean would return true for a missing key, so false
		// here proves that the checkbox wrote the pref.
		assertFalse(VelratoAppBase.prefs.getOrPutBoolean("sync.enabled", true));

		// miles after the toggle; the default picture follows the gender, a cached avatar replaces it
		VelratoAppBase.prefs.putString("profile.gender", "f");
		// Resuming reloads the display, which picks up both the imperial length toggle and the
		// gender just set.
		controller.pause().resume();
		// The same total shown as 25 in metric becomes 16 in miles: 25 / 1.609 is about 15.5,
		// which rounds to 16.
		assertEquals("16", text(settings, R.id.totaldistance_amount));
		ImageView picture = (ImageView) settings.findViewById(R.id.profile_image);
		assertEquals(R.drawable.profile_nopic_female, shadowOf(picture.getDrawable()).getCreatedFromResId());
		File avatar = AssetLoader.getAssetFile(VelratoAppBase.prefs.getString("profile.avatar"));
		// Files.copy throws if the target already exists, so this relies on no avatar being cached
		// yet at the path the profile names.
		Files.copy(Paths.get("stubs/server/member_avatar.png"), avatar.toPath());
		controller.pause().resume();
		// Robolectric reports -1 for a drawable that was not built from a resource, so the picture
		// now comes from the avatar file.
		assertEquals(-1, shadowOf(picture.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void loggedOutHidesTheProfile() {
		Settings settings = Robolectric.buildActivity(Settings.class).setup().get();
		// Every profile, totals, sync and unit section must be hidden, not just left empty.
		for (int id : new int[] {R.id.user_name, R.id.user_username, R.id.profile_image, R.id.profile_totals, R.id.button_logout,
				R.id.prefs_section_sync, R.id.switches_metric_imp}) {
			assertEquals(View.GONE, visibility(settings, id));
		}
		assertEquals(settings.getString(R.string.settings_not_logged_in), text(settings, R.id.user_authstatus));
		assertEquals("version 1.0", text(settings, R.id.appversion));
		// When logged out, the login button opens LoginSignup.
		Screens.click(settings, R.string.settings_button_login);
		assertEquals(LoginSignup.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
	}
}
