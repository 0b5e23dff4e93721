/*
 * Horizontal progress bar that recolors its foreground on every setProgress call by comparing the
 * value with two boundaries, which gives three color bands. All three constructors set the same
 * light background.
 */
package com.alsato.boost.devicestatus.ui.view;

import android.content.Context;
import android.util.AttributeSet;

import com.welvelix.common.ui.view.HorizontalProgressBar;

/**
 * 根据进度变化，显示不同颜色的 ProgressBar。
 * <p>
 * 目前只支持 3 段颜色。
 */
public class ColorfulHorizontalProgressBar extends HorizontalProgressBar {
    private int secondaryBoundary = 33;
    private int thirdBoundary = 66;

    public ColorfulHorizontalProgressBar(Context context) {
        super(context);
        setBackgroundColor(0xFFF3F3F3);
    }

    public ColorfulHorizontalProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(0xFFF3F3F3);
    }

    public ColorfulHorizontalProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setBackgroundColor(0xFFF3F3F3);
    }

    @Override
    public void setProgress(int value) {
        // The first matching band wins. With the default boundaries, 33 gets the first color, 34
        // to 66 the second, and 67 and up the third. A new boundary takes effect only at the next
        // setProgress call.
        if (value <= secondaryBoundary) {
            setForegroundColor(0xFF32A841);
        } else if (value <= thirdBoundary) {
            setForegroundColor(0xFFFFC200);
        } else {
            setForegroundColor(0xFFF54133);
        }

        super.setProgress(value);
    }

    /**
     * Nothing checks that secondaryBoundary stays below thirdBoundary. If it does not, the middle
     * color can never be chosen.
     */
    public void setSecondaryBoundary(int secondaryBoundary) {
        this.secondaryBoundary = secondaryBoundary;
    }

    public void setThirdBoundary(int thirdBoundary) {
        this.thirdBoundary = thirdBoundary;
    }
}
