/*
 * Converts between dp and px using the display density.
 */
package com.welvelix.common.util;

import android.content.Context;

public final class DensityUtils {

    // Never rounds a non-zero size down to 0 px
    public static int dpToPx(final Context context, final float dp) {
        // Truncates toward zero. With density 1.5, 10dp gives 15 px, and 0.5dp gives 0.75, which
        // becomes 0 and then 1.
        final int px = (int)(context.getResources().getDisplayMetrics().density * dp);
        if (px == 0 && dp != 0.0f) {
            return 1;
        }
        return px;
    }

    public static float pxToDp(final Context context, final float px) {
        // Returns an unrounded float.
        return px / context.getResources().getDisplayMetrics().density;
    }
}
