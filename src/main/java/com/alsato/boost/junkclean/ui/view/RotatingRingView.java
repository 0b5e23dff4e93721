/*
 * Draws the ring as 30 stroked ovals fanned around the view centre. The oval width comes from
 * shrinkFraction and the overall turn from rotationAngle, both set by JunkCleaningView's animators
 * before each invalidate. The animatorSet field is held here so stopAnimation can cancel and drop
 * it.
 */
package com.alsato.boost.junkclean.ui.view;

import android.animation.AnimatorSet;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import com.welvelix.common.util.DensityUtils;

public final class RotatingRingView extends View {

    private int centerPartSizePx = -1;
    AnimatorSet animatorSet;
    float shrinkFraction = 0.0f;
    float rotationAngle = 0.0f;
    private Paint paint = new Paint();
    private RectF ovalBounds;

    public RotatingRingView(Context context) {
        super(context);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth((float) DensityUtils.dpToPx(context, 1.0f));
        ovalBounds = new RectF();
    }

    public final void setCenterPartSizePx(int centerSizePx) {
        centerPartSizePx = centerSizePx;
    }

    protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        ovalBounds.set(0.0f, 0.0f, (float) getMeasuredWidth(), (float) getMeasuredHeight());
        if (centerPartSizePx <= 0) {
            centerPartSizePx = getMeasuredWidth();
        }
    }

    // Draws 30 ovals, each rotated by 12 degrees, with decreasing alpha.
    protected final void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        float outSize = (float) centerPartSizePx;
        paint.setColor(-1);
        // Only the width shrinks: with centerPartSizePx 480 and shrinkFraction 0.2, the oval is
        // 384 wide by 480 tall, centred in the view.
        float size = ((float) centerPartSizePx) * (1.0f - shrinkFraction);
        this.ovalBounds.set((((float) width) - size) / 2.0f, (((float) height) - outSize) / 2.0f, (((float) width) + size) / 2.0f, (((float) height) + outSize) / 2.0f);
        canvas.rotate(this.rotationAngle, (float) (width / 2), (float) (height / 2));
        for (int i = 0; i < 30; i++) {
            // Alpha falls by 20 per oval (255, 235, … 35 at i = 11) and holds at the floor of 20
            // from i = 12 on.
            paint.setAlpha(Math.max(255 - (i * 20), 20));
            // The 30 steps of 12 degrees add up to one full turn.
            canvas.rotate(12.0f, (float) (width / 2), (float) (height / 2));
            canvas.drawOval(this.ovalBounds, this.paint);
        }
    }

    public final void stopAnimation() {
        if (this.animatorSet != null) {
            this.animatorSet.cancel();
            this.animatorSet = null;
        }
    }
}
