package com.alsato.boost.junkclean.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.welvelix.common.util.DensityUtils;

/**
 * Hosts a ParticleView under a RotatingRingView. Both children are built in code, so every
 * constructor must call setupChildViews.
 */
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
        // Both children get the same size. Particles respawn at half of it (80dp), the ring's
        // outer edge, so they disappear where the ring begins.
        int centerSizePx = DensityUtils.dpToPx(context, 160.0f);
        particleView.setCenterPartSizePx(centerSizePx);
        ringView.setCenterPartSizePx(centerSizePx);
        // Added first, so the ring draws on top of the particles.
        addView(particleView);
        addView(ringView);
    }

    /**
     * Starts the particle and ring animations on the UI thread.
     */
    public final void start() {
        post(new JunkCleaningView$1(this));
    }

    /**
     * Particles stop at their next draw, because onDraw no longer reposts itself.
     */
    public final void stopAnimation() {
        particleView.running = false;
        ringView.stopAnimation();
    }
}
