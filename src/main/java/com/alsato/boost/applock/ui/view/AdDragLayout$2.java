package com.alsato.boost.applock.ui.view;

import android.animation.ValueAnimator;

import com.crashlytics.android.Crashlytics;

/**
 * Each update turns the change in the animated value into a drag step with reversed sign. Values
 * 0, 30, 70 give offsets of -30 and -40, which raise scrollX by 30 and then 40.
 */
final class AdDragLayout$2 implements ValueAnimator.AnimatorUpdateListener {

    final AdDragLayout layout;
    /**
     * Starts at 0, so a first animated value other than 0 is applied entirely in the first step.
     */
    private int previousValue;

    AdDragLayout$2(AdDragLayout adDragLayout) {
        layout = adDragLayout;
        previousValue = 0;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animator) {
        try {
            int value = (Integer) animator.getAnimatedValue();
            layout.fakeDragBy(-(value - previousValue));
            previousValue = value;
        } catch (NullPointerException e) {
            Crashlytics.logException(e);
        }
    }
}
