package com.alsato.boost.applock.ui.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import com.crashlytics.android.Crashlytics;

/**
 * Ends the fake drag of the pager when the animation is cancelled or ends, so the pager settles on
 * the nearest page.
 */
final class AdDragLayout$1 extends AnimatorListenerAdapter {

    final AdDragLayout layout;

    AdDragLayout$1(AdDragLayout adDragLayout) {
        super();
        layout = adDragLayout;
    }

    @Override
    public final void onAnimationCancel(Animator animator) {
        // An IllegalStateException when no fake drag is in progress is logged and swallowed.
        try {
            layout.endFakeDrag();
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    @Override
    public final void onAnimationEnd(Animator animator) {
        try {
            layout.endFakeDrag();
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }
}
