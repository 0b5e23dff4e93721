package com.welvelix.common.ui.view;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

import com.welvelix.common.util.DensityUtils;

public final class TouchTrail {
    View hostView;
    Paint paint;
    Path path;
    int paddingPx;
    int offset = 0;
    boolean invalidatePending = false;
    boolean enabled = true;
    boolean visible = true;

    Runnable invalidateTask = new Runnable() {
        @Override
        public void run() {
            // The flag is cleared before posting so a later change can schedule another redraw.
            // postInvalidate works off the UI thread.
            invalidatePending = false;
            if (hostView != null) {
                hostView.postInvalidate();
            }
        }
    };

    public final void init(Context context, View hostView) {
        this.hostView = hostView;

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(0xffffffff);
        paint.setStrokeWidth(100.0f);
        path = new Path();
        // The 8 dp padding is converted to pixels for the current density.
        paddingPx = DensityUtils.dpToPx(context, 8.0F);
    }
}
