/*
 * Fills the view with a vertical gradient from startColor at the top to endColor at the bottom.
 * The shader is cached and rebuilt only when the height or the colors change.
 */
package com.alsato.boost.common.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

public class ColorfulBgView extends View {
    private int startColor = 0xFF2F8AFF;
    private int endColor = 0xFF3DC0FF;

    private int lastHeight;
    private Paint paint;
    private LinearGradient gradient;

    public ColorfulBgView(Context context) {
        super(context);
        initPaint();
    }

    public ColorfulBgView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public ColorfulBgView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    private void initPaint() {
        this.paint = new Paint();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int currentHeight = getHeight();
        // The gradient spans 0 to the height, so a resize needs a new shader. CLAMP holds the end
        // colors past those bounds.
        if (lastHeight != currentHeight || gradient == null) {
            lastHeight = currentHeight;
            gradient = new LinearGradient(0, 0, 0, lastHeight, startColor, endColor, Shader.TileMode.CLAMP);
        }

        paint.setShader(gradient);

        canvas.drawRect(0, 0, canvas.getWidth(), canvas.getHeight(), this.paint);
    }

    public final void setColors(int startColor, int endColor) {
        // When the colors are unchanged, the shader rebuild and the redraw are both skipped.
        if (this.startColor == startColor && this.endColor == endColor) {
            return;
        }

        this.startColor = startColor;
        this.endColor = endColor;
        // lastHeight is not updated here. If getHeight() is still 0 before layout, the first
        // onDraw with a real height sees a difference and rebuilds the shader.
        gradient = new LinearGradient(0, 0, 0, getHeight(), this.startColor, this.endColor, Shader.TileMode.CLAMP);

        invalidate();
    }
}
