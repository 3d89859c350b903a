/*
 * Launches the MainMenu activity from the splash screen each time this runnable is executed.
 */
package velrato.android.app.cardio.ui;

import android.content.Intent;

class OpenMainMenuRunnable implements Runnable {
	final SplashScreen screen;

	OpenMainMenuRunnable(SplashScreen screen) {
		this.screen = screen;
	}

	@Override
	public void run() {
		screen.startActivity(new Intent(screen, MainMenu.class));
	}
}
