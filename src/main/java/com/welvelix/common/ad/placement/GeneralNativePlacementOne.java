/*
 * Cover-style native placement using layout 1; after binding it shrinks body text that wraps.
 */
package com.welvelix.common.ad.placement;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welvelix.common.ad.AdResources;
import com.welvelix.common.util.DensityUtils;

public final class GeneralNativePlacementOne extends CoverNativeAdPlacement {
    public GeneralNativePlacementOne(Context context, String str) {
        super(context, str);
    }

    @Override
    public final int getLayoutId() {
        return AdResources.layout.view_ads_general_native_placement_1;
    }

    @Override
    public final void onViewBound(final Context context, final View view) {
        super.onViewBound(context, view);
        // Posted so the check runs after layout, since getLineCount is 0 before the TextView is
        // laid out; new Handler() uses the calling thread's looper, so this must run on a thread
        // that has one.
        new Handler().post(new Runnable() {
            @Override
            public final void run() {
                TextView textView = (TextView) view.findViewById(AdResources.id.tv_promotion_text);
                // When the body wraps to two or more lines, it gets a 2 dp top margin and 11 sp
                // text; a one-line body keeps its original layout.
                if (textView != null && textView.getLineCount() > 1) {
                    ViewGroup.LayoutParams layoutParams = textView.getLayoutParams();
                    if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
                        ((ViewGroup.MarginLayoutParams) layoutParams).topMargin = DensityUtils.dpToPx(context, 2.0f);
                    }
                    textView.setTextSize(11.0f);
                    // Needed because writing the margin field directly does not start a new layout
                    // pass.
                    textView.requestLayout();
                }
            }
        });
    }
}
