package velrato.android.app.cardio.ui;

import android.os.Bundle;
import android.os.Handler;

import velrato.android.TrackedActivity;
import velrato.android.app.cardio.R;

/**
 * Initial Activity, displays an image and then moves on.
 */
public class SplashScreen extends TrackedActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        com.a.a.d.a(this);

        setContentView(R.layout.intro);
        // Moves on after 1000 ms.
        new Handler().postDelayed(new OpenMainMenuRunnable(this), 1000);	// move on to main menu
    }

	/**
	 * Finishes this Activity once it is paused.
	 */
	@Override
	protected void onPause() {
    	super.onPause();
		// Finishing on pause keeps the splash off the back stack, so back from the main menu never
		// returns here.
		finish();
    }
}
