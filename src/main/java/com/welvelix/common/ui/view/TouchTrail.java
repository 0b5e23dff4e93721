/*
 * Drawing state for a white stroke band on a host view: init sets up the paint, path and step, and
 * resumeRunnable clears waiting and asks the host to redraw through postInvalidate, which may be
 * called off the UI thread.
 */
package com.welvelix.common.ui.view;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

import com.welvelix.common.util.DensityUtils;

public final class TouchTrail {
    View view;
    Paint paint;
    Path path;
    int step;
    int offset = 0;
    boolean waiting = false;
    boolean flashEnabled = true;
    boolean firstDraw = true;

    Runnable resumeRunnable = new Runnable() {
        @Override
        public void run() {
            waiting = false;
            if (view != null) {
                view.postInvalidate();
            }
        }
    };

    public final void init(Context context, View hostView) {
        this.view = hostView;

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(0xffffffff);
        // The stroke width is 100 raw pixels, not converted for density, unlike step.
        paint.setStrokeWidth(100.0f);
        path = new Path();
        // The band moves 8 dp per frame, converted to pixels for the current density.
        step = DensityUtils.dpToPx(context, 8.0F);
    }
}
