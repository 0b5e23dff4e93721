package com.alsato.boost.notificationclean.ui.view;

import android.animation.ValueAnimator;

/**
 * Applies the animator's value (0..255..0) to every star of a ShiningStarView as its alpha, scales
 * the stars with it, and redraws the view.
 */
public final class ShineUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    private final ShiningStarView view;

    public ShineUpdateListener(ShiningStarView view) {
        this.view = view;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        float value = (float) animation.getAnimatedValue();
        for (ShiningStarView.StarInfo star : view.stars) {
            star.alpha = value;
            star.scale = 0.5f + value / 510f;
        }
        view.invalidate();
    }
}
