package com.welvelix.common.ui.thinklist;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.welvelix.common.ui.R;

/**
 * An on/off switch. It changes only through turnOn/turnOff; each change of state is reported to
 * its listener. The animate flag asks for an animated change, which this switch draws at once.
 */
public class ThinkToggleButton extends View {

    public boolean isOn = false;
    private ThinkToggleButtonListener listener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();

    public ThinkToggleButton(Context context) {
        this(context, null);
    }

    public ThinkToggleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean isOn() {
        return isOn;
    }

    public void setThinkToggleButtonListener(ThinkToggleButtonListener listener) {
        this.listener = listener;
    }

    public void turnOn(boolean animate) {
        setState(true);
    }

    public void turnOff(boolean animate) {
        setState(false);
    }

    public void setToggleOn(boolean animate) {
        turnOn(animate);
    }

    public void setToggleOff(boolean animate) {
        turnOff(animate);
    }

    private void setState(boolean on) {
        if (isOn == on) {
            return;
        }
        isOn = on;
        invalidate();
        if (listener != null) {
            listener.onToggled(on);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        setMeasuredDimension(resolveSize((int) (44 * density), widthMeasureSpec),
                resolveSize((int) (24 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float h = getHeight();
        float w = getWidth();
        paint.setColor(ContextCompat.getColor(getContext(), isOn ? R.color.th_primary : R.color.th_toggle_off));
        rect.set(0, 0, w, h);
        canvas.drawRoundRect(rect, h / 2, h / 2, paint);
        paint.setColor(0xFFFFFFFF);
        float radius = h / 2 - h / 10;
        canvas.drawCircle(isOn ? w - h / 2 : h / 2, h / 2, radius, paint);
    }

    public interface ThinkToggleButtonListener {
        void onToggled(boolean isOn);
    }
}
