/*
 * Base class with empty bodies for all three animation callbacks, so a subclass overrides only the
 * ones it needs, such as onAnimationEnd.
 */
package fenterix.android.common.ui;

import android.view.animation.Animation;

/**
 * An {@link Animation.AnimationListener} that does nothing; subclasses override what they need.
 */
public abstract class SimpleAnimationListener implements Animation.AnimationListener {

    @Override
    public void onAnimationStart(final Animation animation) {
    }

    @Override
    public void onAnimationEnd(final Animation animation) {
    }

    @Override
    public void onAnimationRepeat(final Animation animation) {
    }
}
