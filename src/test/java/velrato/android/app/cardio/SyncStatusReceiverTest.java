/*
 * Drives a SyncStatusReceiver directly with STARTED, ERROR and COMPLETED intents and inspects the
 * ImageView it was given. The checks cover the icon's animation and drawable resource, the
 * receiver's error flag and message, and the shared "acount_error" preference. Each failure status
 * is tried in turn against the message it should map to.
 */
package velrato.android.app.cardio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import java.util.Map;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import velrato.android.VelratoAppBase;

/** The sync status icon and the error message for each failure status. */
@RunWith(RobolectricTestRunner.class)
public class SyncStatusReceiverTest {
	@Test
	public void iconAndErrorMessageFollowBroadcasts() {
		Context app = RuntimeEnvironment.getApplication();
		ImageView icon = new ImageView(app);
		Animation syncing = AnimationUtils.loadAnimation(app, R.anim.sync);
		Animation failed = AnimationUtils.loadAnimation(app, R.anim.sync_error);
		// The receiver holds one icon and two animations and changes the icon itself on each
		// broadcast.
		SyncStatusReceiver receiver = new SyncStatusReceiver(icon, syncing, failed);
		receiver.onReceive(app, new Intent("velrato.android.sync.STARTED"));
		// STARTED puts the syncing animation on the icon.
		assertEquals(syncing, icon.getAnimation());

		// Each status is paired with its expected text. Account, throttling and server statuses
		// have their own strings, and 503 falls into the generic one. Negative codes wrap a
		// transport message in sync_status_error, and -3 and -4 share the same text.
		Map<Integer, String> messages = Map.ofEntries(
				Map.entry(401, app.getString(R.string.sync_status_error_auth)),
				Map.entry(450, app.getString(R.string.sync_status_error_too_many_failed_logins)),
				Map.entry(403, app.getString(R.string.sync_status_error_account_disabled)),
				Map.entry(428, app.getString(R.string.sync_status_error_fb_token_invalid)),
				Map.entry(421, app.getString(R.string.sync_status_error_throttling)),
				Map.entry(400, app.getString(R.string.sync_status_error_server)),
				Map.entry(503, app.getString(R.string.sync_status_error_generic)),
				Map.entry(-2, app.getString(R.string.sync_status_error, app.getString(R.string.sync_error_no_host))),
				Map.entry(-3, app.getString(R.string.sync_status_error, app.getString(R.string.sync_error_no_reponse))),
				Map.entry(-4, app.getString(R.string.sync_status_error, app.getString(R.string.sync_error_no_reponse))),
				Map.entry(-5, app.getString(R.string.sync_status_error, app.getString(R.string.sync_error_invalid_reponse))));
		// Only these three statuses set the account error flag.
		Set<Integer> accountErrors = Set.of(401, 450, 403);
		for (Map.Entry<Integer, String> status : messages.entrySet()) {
			// Map.ofEntries has no fixed order, so the flag is cleared before each status.
			// Otherwise a true left by an earlier account error would hide a status that should
			// leave the flag unset.
			VelratoAppBase.prefs.remove("acount_error");
			receiver.onReceive(app, new Intent("velrato.android.sync.ERROR").putExtra("sync.progress.errorcode", status.getKey()));
			assertTrue(receiver.isError());
			assertEquals(failed, icon.getAnimation());
			assertEquals(R.drawable.sync_error, shadowOf(icon.getDrawable()).getCreatedFromResId());
			// The status goes into the assertion text so that a failure names the code.
			assertEquals("status " + status.getKey(), status.getValue(), receiver.getErrorMessage(app));
			assertEquals("status " + status.getKey(), accountErrors.contains(status.getKey()), VelratoAppBase.prefs.getBoolean("acount_error"));
		}

		// a completed sync clears the error and the account-error flag
		VelratoAppBase.prefs.putBoolean("acount_error", true);
		// COMPLETED also clears the flag set just above.
		receiver.onReceive(app, new Intent("velrato.android.sync.COMPLETED"));
		assertFalse(receiver.isError());
		assertFalse(VelratoAppBase.prefs.getBoolean("acount_error"));
		// The plain sync icon comes back.
		assertEquals(R.drawable.sync_icon, shadowOf(icon.getDrawable()).getCreatedFromResId());
	}
}
