/*
 * A FrameLayout that draws a ring-shaped progress indicator over its children, or shows a spinning
 * image overlay instead when indeterminate. initAttributes reads the colors and stroke width once,
 * then builds the paint, the overlay ImageView and its rotation animator. onMeasure sizes the arc
 * rectangle, and dispatchDraw paints a background oval and a progress arc, but only while not
 * indeterminate. setIndeterminate switches modes by changing the overlay's visibility and starting
 * or cancelling the animator, and the window attach and detach callbacks keep the spin running
 * only while attached.
 */
package com.welvelix.common.ui.view;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.welvelix.common.ui.ThemeRes;

/**
 * 圆形进度条。
 */
public class CircularProgressBar extends FrameLayout {
    /**
     * Scale upper bound, which the sweep angle in dispatchDraw divides by; setMax keeps it at
     * least 1.
     */
    private int max = 100;
    /**
     * Clamped into 0..max by setProgress; dispatchDraw turns it into the sweep angle.
     */
    private int progress = 0;

    private Paint paint;

    // 圆形进度条的外切矩形。
    private RectF progressRect;
    private ImageView indeterminateView;
    private ObjectAnimator rotationAnimator;

    private int strokeThickness;
    private int backgroundColor;
    private int progressColor;

    // 是否是无限进度条。
    private boolean indeterminate = false;

    public CircularProgressBar(Context context) {
        super(context);
        initAttributes(context, null);
    }

    public CircularProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    public CircularProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs);
    }

    private void initAttributes(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray array = context.obtainStyledAttributes(attrs,
                    ThemeRes.StyleableResources.CircularProgressBar, 0, 0);
            try {
                // The progress color is read first because the background fallback below is
                // derived from it.
                progressColor = array.getColor(
                        ThemeRes.StyleableResources.CircularProgressBar_cpb_colorProgress, 0xFF3A82BA);
                if (array.hasValue(ThemeRes.StyleableResources.CircularProgressBar_cpb_colorBackground)) {
                    backgroundColor = array.getColor(
                            ThemeRes.StyleableResources.CircularProgressBar_cpb_colorBackground, 0x6451B0F9);
                } else {
                    // Without an explicit background color, the track becomes the progress color
                    // at alpha 48 of 255, so a progress color of 0xFF3A82BA gives a track of
                    // 0x303A82BA.
                    backgroundColor = Color.argb(48,
                            Color.red(progressColor),
                            Color.green(progressColor),
                            Color.blue(progressColor));
                }
                // Stroke width in pixels, 6 when unset; it sets both the paint stroke and the
                // inset of progressRect.
                strokeThickness = array.getDimensionPixelSize(
                        ThemeRes.StyleableResources.CircularProgressBar_cpb_stokeThickness, 6);
            } finally {
                array.recycle();
            }
        } else {
            progressColor = 0xFF3A82BA;
            backgroundColor = 0x6451B0F9;
            strokeThickness = 6;
        }

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeThickness);

        progressRect = new RectF();

        indeterminateView = new ImageView(context);
        indeterminateView.setLayoutParams(new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // The overlay is added at construction and stays GONE until setIndeterminate(true).
        addView(indeterminateView);
        indeterminateView.setImageResource(ThemeRes.DrawableResources.th_bg_progress_indeterminate_bar);
        // Tinted with the progress color; setProgressColor updates this tint as well.
        indeterminateView.setColorFilter(progressColor);
        indeterminateView.setVisibility(View.GONE);
        // A hardware layer lets each rotation frame re-composite the cached layer instead of
        // redrawing the drawable.
        indeterminateView.setLayerType(View.LAYER_TYPE_HARDWARE, null);

        // One full turn every 2 seconds at constant speed, repeated forever. It is started and
        // cancelled from setIndeterminate, and also follows window attach and detach.
        rotationAnimator = ObjectAnimator.ofFloat(indeterminateView, View.ROTATION, 0, 360);
        rotationAnimator.setDuration(2000);
        rotationAnimator.setInterpolator(new LinearInterpolator());
        rotationAnimator.setRepeatCount(ValueAnimator.INFINITE);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The rectangle is inset by half the stroke because a stroke is centered on its path: a 6
        // px stroke in a 100x100 view gives an oval spanning 3..97, so the whole stroke stays
        // inside the view. Integer division drops the half pixel when the thickness is odd.
        progressRect.set(strokeThickness / 2, strokeThickness / 2,
                getMeasuredWidth() - strokeThickness / 2, getMeasuredHeight() - strokeThickness / 2);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // onDetachedFromWindow cancels the spin, so this restarts it on reattachment; isStarted
        // keeps it from being started twice.
        if (indeterminate && !rotationAnimator.isStarted()) {
            rotationAnimator.start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        rotationAnimator.cancel();
        super.onDetachedFromWindow();
    }

    /**
     * 设置最大刻度。
     * @param max 最大刻度值，取值范围至少1。
     */
    public void setMax(int max) {
        if (this.max != max) {
            // Values below 1 become 1, so setMax(0) stores 1.
            this.max = Math.max(1, max);
            invalidate();
        }
    }

    /**
     * 设置当前进度。
     * @param progress 进度值，取值范围0~{@link #setMax(int)}。
     */
    public void setProgress(int progress) {
        if (this.progress != progress) {
            // Clamps into 0..max: with max 100, an argument of 150 stores 100 and -5 stores 0. The
            // inequality test uses the raw argument, so repeating an out-of-range value clamps and
            // invalidates again.
            this.progress = Math.min(Math.max(0, progress), max);
            invalidate();
        }
    }

    /**
     * 设置进度颜色。
     * @param color 进度颜色。
     */
    public void setProgressColor(int color) {
        this.progressColor = color;
        indeterminateView.setColorFilter(color);
        invalidate();
    }

    /**
     * 获取当前进度值。
     */
    public int getProgress() {
        return progress;
    }

    /**
     * 设置是否是无线进度条。
     * @param value {@code true}：无限。{@code false}
     */
    public synchronized void setIndeterminate(boolean value) {
        // Only a real change of mode touches the overlay and the animator, so repeated calls do
        // not restart the spin.
        if (value != indeterminate) {
            indeterminate = value;
            if (value) {
                indeterminateView.setVisibility(View.VISIBLE);
                rotationAnimator.start();
            } else {
                indeterminateView.setVisibility(View.GONE);
                rotationAnimator.cancel();
            }
            // Redraws so dispatchDraw adds or drops the ring for the new mode.
            invalidate();
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Children, including the overlay, are drawn first, so the ring paints over them.
        super.dispatchDraw(canvas);
        if (!indeterminate) {
            // Draw background.
            paint.setColor(backgroundColor);
            canvas.drawOval(progressRect, paint);

            // Draw progress.
            paint.setColor(progressColor);
            // The arc starts at -90 degrees, the top of the circle, and sweeps clockwise: progress
            // 25 of max 100 gives 25*360/100 = 90 degrees, a quarter ring.
            canvas.drawArc(progressRect, -90, progress * 360.0f / max, false, paint);
        }
    }
}
