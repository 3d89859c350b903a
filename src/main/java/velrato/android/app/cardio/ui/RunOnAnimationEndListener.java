/*
 * Runs a given action when an animation ends. It then detaches itself from the activity's map-in
 * animation, so later plays of that animation do not repeat the action.
 */
package velrato.android.app.cardio.ui;

import android.view.animation.Animation;

import fenterix.android.common.ui.SimpleAnimationListener;

class RunOnAnimationEndListener extends SimpleAnimationListener {
	final WorkoutActivity activity;
	final Runnable runnable;

	RunOnAnimationEndListener(WorkoutActivity activity, Runnable runnable) {
		this.activity = activity;
		this.runnable = runnable;
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		runnable.run();
		// Only mapInAnimation is cleared, whichever animation reported the end.
		activity.mapInAnimation.setAnimationListener(null);
	}
}
