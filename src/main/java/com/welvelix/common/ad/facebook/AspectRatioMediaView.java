/*
 * Facebook Audience Network media view that can be told to keep a fixed width-to-height ratio.
 * Until applyDefaultRatio is called both ratio fields stay zero, and measuring falls through to
 * the stock MediaView behaviour.
 */
package com.welvelix.common.ad.facebook;

import android.content.Context;

import com.facebook.ads.MediaView;
import com.welvelix.common.ui.view.MeasureUtils;

public final class AspectRatioMediaView extends MediaView {

    private int ratioWidth;
    private int ratioHeight;

    public AspectRatioMediaView(Context context) {
        super(context);
    }

    // Makes the view measure itself at a 16:9 ratio
    public void applyDefaultRatio() {
        ratioWidth = 16;
        ratioHeight = 9;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (ratioWidth > 0 && ratioHeight > 0) {
            // MeasureUtils returns two adjusted specs, which are passed on by position: width
            // first, then height.
            int[] measured = MeasureUtils.measure(widthMeasureSpec, heightMeasureSpec, ratioWidth, ratioHeight);
            super.onMeasure(measured[0], measured[1]);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
