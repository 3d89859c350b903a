/*
 * Robolectric test of the app's launch, run with native graphics. It checks the application class
 * and the five loaded activity types, runs the splash screen from the launcher intent, and follows
 * the intent it starts into MainMenu. The rendered MainMenu window is then saved as a PNG. All
 * timing runs on the paused main looper, which the test advances by hand.
 */
package velrato.android.app.cardio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import velrato.android.ServerTest;
import velrato.android.VelratoAppBase;
import velrato.android.app.cardio.ui.MainMenu;
import velrato.android.app.cardio.ui.SplashScreen;

/**
 * The start: the launcher opens the main menu after a second; a picture of it goes to
 * target/screens/mainmenu.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartAppTest extends ServerTest {
	@Test
	public void launcherOpensMainMenu() throws Exception {
		assertTrue(RuntimeEnvironment.getApplication() instanceof VirtuaGymCardio);
		assertEquals(5, CardioApplication.activityTypes.size());
		VelratoAppBase.prefs.putLong("teasershown", System.currentTimeMillis());

		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		ActivityController<SplashScreen> splashController = Robolectric.buildActivity(SplashScreen.class, launch).setup();
		Activity splash = splashController.get();
		// After 500 ms on the looper, no activity has been started yet.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertEquals(null, shadowOf(splash).getNextStartedActivity());
		// A further 500 ms brings the total to one second, and the main menu intent is now there.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(MainMenu.class.getName(), next.getComponent().getClassName());
		splashController.pause();
		// The splash screen has closed itself after starting the menu.
		assertTrue(splash.isFinishing());

		ActivityController<MainMenu> controller = Robolectric.buildActivity(MainMenu.class, next).setup();
		MainMenu menu = controller.get();
		View root = menu.getWindow().getDecorView();
		// The bitmap takes the decor view's laid-out size from setup(). A size of zero would make
		// createBitmap throw.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File out = new File("target/screens/mainmenu.png");
		// Creates the output directory if it is missing. mkdirs returning false because the
		// directory already exists is harmless.
		out.getParentFile().mkdirs();
		try (FileOutputStream stream = new FileOutputStream(out)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
		}
		// Only checks that some PNG bytes were written. The image is not compared with anything.
		assertTrue(out.length() > 0);
		controller.pause();
	}
}
