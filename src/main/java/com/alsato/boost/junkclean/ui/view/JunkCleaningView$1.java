package com.alsato.boost.junkclean.ui.view;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.animation.ValueAnimator.AnimatorUpdateListener;
import android.view.animation.LinearInterpolator;

/**
 * Starts the animations of a JunkCleaningView. Each part is posted to the child's own queue, so it
 * runs on the UI thread.
 */
public final class JunkCleaningView$1 implements Runnable {
    final JunkCleaningView junkCleaningView;

    public JunkCleaningView$1(JunkCleaningView junkCleaningView) {
        this.junkCleaningView = junkCleaningView;
    }

    // Starts the particle animation and the pulsing, rotating ring animation.
    @Override
    public final void run() {
        final ParticleView particleView = this.junkCleaningView.particleView;
        particleView.post(new Runnable() {
            public final void run() {
                // The flag must be set before invalidating, or the self-repeating onDraw loop in
                // ParticleView never starts.
                particleView.running = true;
                particleView.invalidate();
            }
        });
        final RotatingRingView ringView = this.junkCleaningView.ringView;
        ringView.post(new Runnable() {
            public final void run() {
                // The width factor goes from 0 to 0.2 and back (2 is REVERSE, -1 is INFINITE),
                // taking 2 s each way. For example, a 160dp ring narrows to 128dp and widens
                // again.
                final ValueAnimator shrinkAnimator = ValueAnimator.ofFloat(new float[]{0.0f, 0.2f});
                shrinkAnimator.setDuration(2000);
                shrinkAnimator.setRepeatCount(-1);
                shrinkAnimator.setRepeatMode(2);
                shrinkAnimator.setInterpolator(new LinearInterpolator());
                shrinkAnimator.addUpdateListener(new AnimatorUpdateListener() {
                    public final void onAnimationUpdate(ValueAnimator animation) {
                        ringView.shrinkFraction = ((Float) animation.getAnimatedValue()).floatValue();
                        ringView.invalidate();
                    }
                });
                // Restarts from 0 every 3 s without reversing, so the spin looks continuous.
                final ValueAnimator rotationAnimator = ValueAnimator.ofFloat(new float[]{0.0f, 360.0f});
                rotationAnimator.setDuration(3000);
                rotationAnimator.setRepeatCount(-1);
                rotationAnimator.setInterpolator(new LinearInterpolator());
                rotationAnimator.addUpdateListener(new AnimatorUpdateListener() {
                    public final void onAnimationUpdate(ValueAnimator animation) {
                        ringView.rotationAngle = ((Float) animation.getAnimatedValue()).floatValue();
                        ringView.invalidate();
                    }
                });
                // Cancels the set from an earlier run, so animators never stack on the same view.
                if (ringView.animatorSet != null) {
                    ringView.animatorSet.cancel();
                }
                ringView.animatorSet = new AnimatorSet();
                ringView.animatorSet.playTogether(new Animator[]{shrinkAnimator, rotationAnimator});
                ringView.animatorSet.start();
            }
        });
    }
}
