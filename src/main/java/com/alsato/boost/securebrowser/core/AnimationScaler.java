package com.alsato.boost.securebrowser.core;

import android.view.animation.AccelerateDecelerateInterpolator;

public final class AnimationScaler {
    public float minSize;
    public float originalSize;
    public float scaledSize;
    public AccelerateDecelerateInterpolator interpolator;

    public final void updateScale(int originalSize, int scaledSize) {
        // Scales the originalSize field by the ratio of the arguments. A field of 40 with
        // arguments 200 and 100 gives 20. A zero originalSize argument gives an infinite or NaN
        // result.
        this.scaledSize = (this.originalSize / (float) originalSize) * (float) scaledSize;
    }

    public final class InterpolatedValue {
        private float endTime;
        private float endValue;
        private float startTime;
        private float startValue;

        public InterpolatedValue(float startValue, float endValue, float endTime) {
            this.startValue = startValue;
            this.startTime = 0.0f;
            this.endValue = endValue;
            this.endTime = endTime;
        }

        public final float interpolate(float f) {
            // startTime is always 0 here, so f is divided by endTime, which must be nonzero. The
            // eased fraction is then blended from startValue to endValue.
            return this.startValue + (AnimationScaler.this.interpolator.getInterpolation(f / (this.endTime - this.startTime)) * (this.endValue - this.startValue));
        }
    }
}
