/*
 * Spins a single windmill icon inflated into this frame. startRotation replaces any running
 * animator with a linear turn from 0 to 360 degrees every 5000 ms, repeated forever, and
 * stopRotation cancels that animator and drops it.
 */
package com.alsato.boost.main.ui.view;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.alsato.boost.prime.R;

/**
 * Windmill icon view
 */
public class Windmill extends FrameLayout {
    private ImageView windmillIcon;
    private ObjectAnimator rotationAnimator;

    public Windmill(Context context) {
        super(context);
        inflateLayout(context);
    }

    public Windmill(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflateLayout(context);
    }

    public Windmill(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflateLayout(context);
    }

    private void inflateLayout(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.kp, this);

        // Grab icon view
        windmillIcon = (ImageView) view.findViewById(R.id.js);
    }

    public final void startRotation() {
        // Cancelling first keeps two animators from driving the same icon's rotation when
        // startRotation is called twice.
        if (rotationAnimator != null) {
            rotationAnimator.cancel();
        }

        rotationAnimator = ObjectAnimator.ofFloat(windmillIcon, ROTATION, 0f, 360f);
        rotationAnimator.setDuration(5000);
        rotationAnimator.setRepeatCount(ObjectAnimator.INFINITE);
        // Linear timing keeps the speed constant across the jump from 360 back to 0 degrees, which
        // is the same visual angle.
        rotationAnimator.setInterpolator(new LinearInterpolator());
        rotationAnimator.start();
    }

    public final void stopRotation() {
        if (rotationAnimator != null) {
            rotationAnimator.cancel();
            // Clearing the field makes later stop calls do nothing; the icon stays at the angle it
            // had when the animator was cancelled.
            rotationAnimator = null;
        }
    }
}
