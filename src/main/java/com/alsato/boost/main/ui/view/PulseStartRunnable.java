/*
 * Restarts the button's animations from scratch. It replaces the pulse set with one that scales
 * the click target up by 3% and back twice within 800 ms, then replaces both ripple sets, starting
 * the second 800 ms after the first. The pulse gets a PulseEndListener, so after each run the
 * button's startPulseRunnable replays it three seconds later.
 */
package com.alsato.boost.main.ui.view;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * Pulse start runnable
 */
public final class PulseStartRunnable implements Runnable {

    final PrimaryButton button;

    public PulseStartRunnable(PrimaryButton primaryButton) {
        super();
        button = primaryButton;
    }

    public final void run() {
        // Listeners are removed before cancel because cancelling an AnimatorSet also reports an
        // end, which would make the old PulseEndListener post another restart.
        if (button.pulseAnimator != null) {
            // Pulse animation
            button.pulseAnimator.removeAllListeners();
            button.pulseAnimator.cancel();
        }
            ObjectAnimator animator1 = ObjectAnimator.ofFloat(button.clickTarget, View.SCALE_X, new float[]{1.0F, 1.03F, 1.0F, 1.03F, 1.0F});
            animator1.setInterpolator(new LinearInterpolator());
            ObjectAnimator animator2 = ObjectAnimator.ofFloat(button.clickTarget, View.SCALE_Y, new float[]{1.0F, 1.03F, 1.0F, 1.03F, 1.0F});
            animator2.setInterpolator(new LinearInterpolator());
            button.pulseAnimator = new AnimatorSet();
            button.pulseAnimator.playTogether(new Animator[]{animator1, animator2});
            button.pulseAnimator.setDuration(800L);
            button.pulseAnimator.addListener(new PulseEndListener(button));
            button.pulseAnimator.start();

        if (button.ripple1Animator != null) {
            // Ripple 1 animation
            button.ripple1Animator.removeAllListeners();
            button.ripple1Animator.cancel();
        }

        if (button.ripple2Animator != null) {
            // Ripple 2 animation
            button.ripple2Animator.removeAllListeners();
            button.ripple2Animator.cancel();
        }

        button.ripple1Animator = PrimaryButton.createRippleAnimator(button.ripple1, 0);
        button.ripple2Animator = PrimaryButton.createRippleAnimator(button.ripple2, 800);
        // Both ripples are reset to the animators' starting scale before they start, so the
        // delayed second ripple keeps no leftover size while it waits.
        button.ripple1.setScaleX(0.95f);
        button.ripple1.setScaleY(0.95f);
        button.ripple2.setScaleX(0.95f);
        button.ripple2.setScaleY(0.95f);
        button.ripple1Animator.start();
        button.ripple2Animator.start();
    }
}
