package com.welvelix.common.ui.view;

import android.view.View;

/**
 * Measure specs that keep a view at a width:height ratio.
 */
public final class MeasureUtils {

    private MeasureUtils() {
    }

    /**
     * Returns {widthSpec, heightSpec}. A known width fixes the height from the ratio; with no known
     * width, a known height fixes the width; with neither, the specs come back unchanged.
     */
    public static int[] measure(int widthMeasureSpec, int heightMeasureSpec, int ratioWidth, int ratioHeight) {
        int widthMode = View.MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = View.MeasureSpec.getMode(heightMeasureSpec);
        int width = View.MeasureSpec.getSize(widthMeasureSpec);
        int height = View.MeasureSpec.getSize(heightMeasureSpec);
        if (widthMode != View.MeasureSpec.UNSPECIFIED) {
            height = width * ratioHeight / ratioWidth;
            heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY);
            widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY);
        } else if (heightMode != View.MeasureSpec.UNSPECIFIED) {
            width = height * ratioWidth / ratioHeight;
            widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY);
            heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY);
        }
        return new int[]{widthMeasureSpec, heightMeasureSpec};
    }
}
