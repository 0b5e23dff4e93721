/*
 * Stacks a particle layer and a rotating ring layer into one cleaning animation, driven by start
 * and stopAnimation. Both children get the same centre size, so the particles are recycled where
 * the ring sits. start defers twice through post: once on this view and once on each child. The
 * particle loop and the ring animators therefore begin on the UI thread. stopAnimation clears the
 * particle running flag, which ends its redraw loop, and cancels the ring's animator set; start
 * can be called again afterwards.
 */
package com.alsato.boost.junkclean.ui.view;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.animation.ValueAnimator.AnimatorUpdateListener;
import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;

import com.welvelix.common.util.DensityUtils;

public class JunkCleaningView extends FrameLayout {

    ParticleView particleView;
    RotatingRingView ringView;

    public JunkCleaningView(Context context) {
        super(context);
        setupChildViews(context);
    }

    public JunkCleaningView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupChildViews(context);
    }

    public JunkCleaningView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupChildViews(context);
    }

    private void setupChildViews(Context context) {
        particleView = new ParticleView(context);
        ringView = new RotatingRingView(context);
        // This is the shared diameter of the centre area: ParticleView recycles particles at half
        // of it, and RotatingRingView uses it as the ring's height.
        int centerSizePx = DensityUtils.dpToPx(context, 160.0f);
        particleView.setCenterPartSizePx(centerSizePx);
        ringView.setCenterPartSizePx(centerSizePx);
        // FrameLayout's default layout params fill the parent, and children draw in the order they
        // were added, so the ring paints over the particles.
        addView(particleView);
        addView(ringView);
    }

    /**
     * Starts the particle and ring animations on the UI thread.
     */
    public final void start() {
        post(new StartAnimationsRunnable(this));
    }

    public final void stopAnimation() {
        // This only flips the flag: the frame already scheduled draws nothing and schedules no
        // further frame.
        particleView.running = false;
        ringView.stopAnimation();
    }

    static final class StartAnimationsRunnable implements Runnable {
        final JunkCleaningView junkCleaningView;

        public StartAnimationsRunnable(JunkCleaningView junkCleaningView) {
            this.junkCleaningView = junkCleaningView;
        }

        // Starts the particle animation and the pulsing, rotating ring animation.
        @Override
        public final void run() {
            final ParticleView particleView = this.junkCleaningView.particleView;
            particleView.post(new Runnable() {
                public final void run() {
                    particleView.running = true;
                    particleView.invalidate();
                }
            });
            final RotatingRingView ringView = this.junkCleaningView.ringView;
            ringView.post(new Runnable() {
                public final void run() {
                    // Shrink runs from 0 to 0.2 over 2 s, and mode 2 (REVERSE) plays it back, so
                    // the ring width pulses between 100% and 80% of the centre size every 4 s; -1
                    // repeats forever.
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
                    // Rotation keeps the default restart mode, so the angle ramps from 0 to 360
                    // every 3 s and jumps back, which is seamless because 360 equals 0.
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
                    // Cancelling any earlier set keeps a repeated start from leaving two sets
                    // writing the same fields.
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
}
