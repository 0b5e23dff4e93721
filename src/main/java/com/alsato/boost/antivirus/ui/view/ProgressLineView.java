/*
 * Draws a progress bar as one line along the view's top edge. An opaque white part runs from the
 * left edge to the progress point, and a translucent white part runs from there to the right edge.
 * Progress is a percentage, and the width comes from the last measure.
 */
package com.alsato.boost.antivirus.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.welvelix.common.util.DensityUtils;

public class ProgressLineView extends View {

    private int viewWidth;
    private float progress = 0.0f;
    private Paint paint;

    public ProgressLineView(Context context) {
        this(context, null);
    }

    public ProgressLineView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ProgressLineView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setStrokeWidth(DensityUtils.dpToPx(context, 3.0f));

        postInvalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        viewWidth = getMeasuredWidth();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // These six floats are three points: (0,0), (progress,0) and (width,0). drawLines reads
        // four floats per segment, so the first call draws only the left segment. With width 400
        // and progress 25, the split falls at x = 100.
        float[] pts = new float[]{
                0, 0,
                viewWidth * progress / 100.0f, 0,
                viewWidth, 0
        };
        paint.setColor(0xffffffff);
        canvas.drawLines(pts, paint);
        paint.setColor(0x66ffffff);
        // Offset 2 and count 4 select the middle and last points, so this draws the rest of the
        // line at about 40% alpha.
        canvas.drawLines(pts, 2, 4, paint);
    }

    public void setProgress(float progress) {
        this.progress = progress;
        postInvalidate();
    }
}
