/*
 * A plain View that draws a horizontal progress bar: a full background, then a progress part whose
 * width is progress/max of the canvas width. The colors, initial progress and rounded style are
 * read from XML attributes once at construction, with fixed default colors when there are none. In
 * rounded mode the same rounded shape is drawn twice, the second time clipped to the progress
 * rectangle, so the outer ends stay rounded. setMax and setProgress clamp their values and
 * invalidate; the color and style setters only store values for the next draw.
 */
package com.welvelix.common.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.welvelix.common.ui.ThemeRes;

/**
 * 线型进度条。
 */
public class HorizontalProgressBar extends View {
    /**
     * Kept at least 1 by setMax; onDraw divides by it.
     */
    private int max = 100;
    private int progress = 0;

    private Paint paint;

    // 是否显示为圆角矩形。
    private boolean useRoundRect = false;

    private int backgroundColor;
    private int progressColor;

    // 背景或进度绘制矩形。
    private RectF rect = new RectF();

    private Path path = new Path();

    public HorizontalProgressBar(Context context) {
        super(context);
        initAttributes(context, null);
    }

    public HorizontalProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    public HorizontalProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs);
    }

    private void initAttributes(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray array = context.obtainStyledAttributes(attrs,
                    ThemeRes.StyleableResources.HorizontalProgressBar, 0, 0);
            try {
                backgroundColor = array.getColor(
                        ThemeRes.StyleableResources.HorizontalProgressBar_hpb_colorBackground, 0x6451B0F9);
                progressColor = array.getColor(
                        ThemeRes.StyleableResources.HorizontalProgressBar_hpb_colorProgress, 0xFF3A82BA);
                progress = array.getInt(ThemeRes.StyleableResources.HorizontalProgressBar_hpb_progress, 0);
                useRoundRect = array.getBoolean(
                        ThemeRes.StyleableResources.HorizontalProgressBar_hpb_useRoundRect, false);
            } finally {
                array.recycle();
            }
        } else {
            backgroundColor = 0x6451B0F9;
            progressColor = 0xFF3A82BA;
        }

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Fill style, because both the background and the progress are solid shapes.
        paint.setStyle(Paint.Style.FILL);
    }

    /**
     * 设置最大刻度。
     * @param max 最大刻度值，取值范围至少1。
     */
    public void setMax(int max) {
        if (this.max != max) {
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
            // Clamped into 0..max, so with max 100 an argument of 120 stores 100.
            this.progress = Math.min(Math.max(0, progress), max);
            invalidate();
        }
    }

    /**
     * 设置背景色。
     * @param color 背景色。
     */
    @Override
    public void setBackgroundColor(int color) {
        // Overrides View.setBackgroundColor without calling super, so it sets the track color used
        // by onDraw rather than the view's background drawable.
        backgroundColor = color;
    }

    /**
     * 设置进度色。
     * @param color 进度色。
     */
    public void setForegroundColor(int color) {
        progressColor = color;
    }

    /**
     * 是否使用圆形矩形绘图。
     * @param value
     */
    public void setUseRoundRect(boolean value) {
        useRoundRect = value;
    }

    /**
     * 获取当前进度值。
     */
    public int getProgress() {
        return progress;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The bar extent comes from the canvas size.
        int w = canvas.getWidth();
        int h = canvas.getHeight();
        // Float division avoids integer truncation: progress 30, max 100 and w 200 give 60 px, cut
        // down to whole pixels.
        int width = (int) ((float)progress / max * w);
        if (useRoundRect) {
            // A corner radius of half the height makes the ends semicircular.
            int r = h / 2;
            // Draw background.
            paint.setColor(backgroundColor);
            rect.left = 0;
            rect.top = 0;
            rect.right = w;
            rect.bottom = h;
            canvas.drawRoundRect(rect, r, r, paint);

            // Draw progress.
            path.reset();
            path.addRect(0, 0, width, h, Path.Direction.CW);
            // After clipping to the progress rectangle, the full rounded shape is redrawn in the
            // progress color, so only its part left of width shows: a rounded left end and a
            // straight cut at width. The clip stays on the canvas for the rest of this onDraw.
            canvas.clipPath(path);

            paint.setColor(progressColor);
            canvas.drawRoundRect(rect, r, r, paint);
        } else {
            // Draw background.
            paint.setColor(backgroundColor);
            canvas.drawRect(0, 0, w, h, paint);

            // Draw progress.
            paint.setColor(progressColor);
            // The unrounded mode computes the same width in float, without the int cast.
            canvas.drawRect(0, 0, w * ((float)progress / max), h, paint);
        }
    }
}
