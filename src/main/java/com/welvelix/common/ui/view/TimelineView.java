package com.welvelix.common.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.welvelix.common.ui.R;

/**
 * One row of a vertical timeline: a dot, the line up to the previous row and the line down to the
 * next. The first row has no start line, the last no end line.
 */
public class TimelineView extends View {

    public static final int TYPE_MIDDLE = 0;
    public static final int TYPE_FIRST = 1;
    public static final int TYPE_LAST = 2;
    public static final int TYPE_ONLY = 3;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean startLineShown = true;
    private boolean endLineShown = true;
    private boolean drawStartLine = true;
    private boolean drawEndLine = true;

    public TimelineView(Context context) {
        this(context, null);
    }

    public TimelineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(ContextCompat.getColor(context, R.color.th_primary));
        paint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    /**
     * The row type by its place in a list of count rows.
     */
    public static int getTimeLineViewType(int position, int count) {
        if (count == 1) {
            return TYPE_ONLY;
        } else if (position == 0) {
            return TYPE_FIRST;
        } else if (position == count - 1) {
            return TYPE_LAST;
        }
        return TYPE_MIDDLE;
    }

    public void showStartLine(boolean show) {
        startLineShown = show;
    }

    public void showEndLine(boolean show) {
        endLineShown = show;
    }

    /**
     * Applies the start and end line settings.
     */
    public void initLine() {
        drawStartLine = startLineShown;
        drawEndLine = endLineShown;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float x = getWidth() / 2f;
        float y = getHeight() / 2f;
        float radius = Math.min(getWidth(), getHeight()) / 4f;
        if (drawStartLine) {
            canvas.drawLine(x, 0, x, y - radius, paint);
        }
        if (drawEndLine) {
            canvas.drawLine(x, y + radius, x, getHeight(), paint);
        }
        if (marker != null) {
            marker.setBounds((int) (x - radius), (int) (y - radius), (int) (x + radius), (int) (y + radius));
            marker.draw(canvas);
        } else {
            canvas.drawCircle(x, y, radius, paint);
        }
    }

    private android.graphics.drawable.Drawable marker;

    /**
     * Draws the given drawable in place of the centre dot.
     */
    public void setMarker(android.graphics.drawable.Drawable marker) {
        this.marker = marker;
        invalidate();
    }
}
