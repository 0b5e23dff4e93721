/*
 * A button that, while it is enabled and the effect is on, repeatedly sweeps a translucent
 * diagonal band across itself. onDraw drives the animation: each frame draws the band at the
 * current offset, advances the offset by step and posts another invalidate. After each full pass,
 * and on the first eligible draw, it sets waiting and posts resumeRunnable with a 2 second delay,
 * and it skips the band while waiting is set. All animation state lives in the TouchTrail helper
 * created in each constructor; detaching removes the pending runnable and clears waiting.
 */
package com.welvelix.common.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

/**
 * 带扫光效果的{@link android.widget.Button}。
 */
public class FlashButton extends AppCompatButton {

    // 闪光效果的处理器。

    private TouchTrail flashEffect;

    public FlashButton(Context context) {
        super(context);
        flashEffect = new TouchTrail();
        flashEffect.init(context, this);
    }

    public FlashButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        flashEffect = new TouchTrail();
        flashEffect.init(context, this);
    }

    public FlashButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        flashEffect = new TouchTrail();
        flashEffect.init(context, this);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Removes a pending delayed resume so it cannot fire after the view leaves the window, and
        // clears waiting so the sweep can restart after reattachment.
        if (flashEffect.view != null) {
            flashEffect.view.removeCallbacks(flashEffect.resumeRunnable);
        }
        flashEffect.waiting = false;
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // While waiting, a frame draws only the plain button and posts no further invalidate, so
        // the sweep pauses.
        if (flashEffect.view.isEnabled() && flashEffect.flashEnabled && !flashEffect.waiting) {
            int width = flashEffect.view.getWidth();
            int height = flashEffect.view.getHeight();
            // The first eligible draw only arms the first delay and places the band one height
            // left of the view, fully outside it.
            if (flashEffect.firstDraw) {
                flashEffect.firstDraw = false;
                flashEffect.offset = -height;
                flashEffect.waiting = true;
                flashEffect.view.postDelayed(flashEffect.resumeRunnable, 2000L);
                return;
            }
            flashEffect.path.reset();
            // The path is one diagonal from (offset-50, height+50) to (offset+height+50, -50),
            // drawn with the helper's paint; the 50 px overshoot carries it past the top and
            // bottom edges.
            flashEffect.path.moveTo(flashEffect.offset - 50, height + 50);
            flashEffect.path.lineTo(flashEffect.offset + height + 50, -50.0F);
            flashEffect.path.close();

            // 扫光透明度先由0.1升到0.3，再降回0.1。
            double total = height * 2 + width;
            double heightValue = height;
            // peak is the offset at which alpha is highest, 30 percent of the total travel
            // measured from the start at -height. For example, height 40 and width 200 give total
            // 280 and peak 84-40 = 44.
            double peak = total * 0.3 - heightValue;
            double alpha;
            if (flashEffect.offset < peak) {
                double distance = flashEffect.offset + height;
                // Rising phase, with the example above: offset -40 gives 0.1, and offset 44 gives
                // 84/84*0.2+0.1 = 0.3.
                alpha = distance / (peak + heightValue) * 0.19999999999999998 + 0.1;
            } else {
                double distance = flashEffect.offset;
                double widthValue = width;
                // Falling phase, with the same example: offset 200 gives 0.3-156/196*0.2 ≈ 0.14,
                // and offset 240 (width+height) gives 0.1. Alpha keeps falling past that point
                // until the reset.
                alpha = 0.3 - (distance - peak) / (widthValue - peak + heightValue) * 0.19999999999999998;
            }
            flashEffect.paint.setAlpha((int) (alpha * 255.0));
            canvas.drawPath(flashEffect.path, flashEffect.paint);
            flashEffect.offset += flashEffect.step;
            // Once the band is 50 px past width+height, it resets to the start and pauses again
            // for 2 s.
            if (flashEffect.offset >= width + height + 50) {
                flashEffect.offset = -height;
                flashEffect.waiting = true;
                flashEffect.view.postDelayed(flashEffect.resumeRunnable, 2000L);
                return;
            }
            // Schedules the next frame, so the band advances one step per draw.
            flashEffect.view.postInvalidate();
        }
    }

    /**
     * 设置是否显示扫光效果。
     * @param visible {@code true}：显示，{@code false}：不显示。
     */
    public void setFlashEnabled(boolean visible) {
        // The invalidate lets onDraw pick up the new flag right away.
        flashEffect.flashEnabled = visible;
        if (flashEffect.view != null) {
            flashEffect.view.invalidate();
        }
    }
}
