package com.alsato.boost.securebrowser.core;

import android.view.animation.AccelerateDecelerateInterpolator;

public final class AnimationScaler {
    // The measured view size, and the height the bitmap takes when scaled to the view width.
    public float viewHeight;
    public float viewWidth;
    public float scaledHeight;
    public AccelerateDecelerateInterpolator interpolator;

    public final void updateScale(int originalSize, int scaledSize) {
        // Scales the viewWidth field by the ratio of the arguments. A field of 40 with
        // arguments 200 and 100 gives 20. A zero originalSize argument gives an infinite or NaN
        // result.
        this.scaledHeight = (this.viewWidth / (float) originalSize) * (float) scaledSize;
    }

    /**
     * A straight edge from x = topX at y = 0 to x = bottomX at y = height.
     */
    public final class Line {
        private final float topX;
        private final float bottomX;
        private final float height;

        public Line(float topX, float bottomX, float height) {
            this.topX = topX;
            this.bottomX = bottomX;
            this.height = height;
        }

        public final float getX(float y) {
            return topX + (bottomX - topX) * y / height;
        }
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
