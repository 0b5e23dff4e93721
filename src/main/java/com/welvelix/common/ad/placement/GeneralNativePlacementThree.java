/*
 * Cover-style native placement that differs from its siblings only in the layout it inflates,
 * view_ads_general_native_placement_3.
 */
package com.welvelix.common.ad.placement;

import android.content.Context;

import com.welvelix.common.ad.AdResources;

public final class GeneralNativePlacementThree extends CoverNativeAdPlacement {
    public GeneralNativePlacementThree(Context context, String str) {
        super(context, str);
    }

    @Override
    public final int getLayoutId() {
        return AdResources.layout.view_ads_general_native_placement_3;
    }
}
