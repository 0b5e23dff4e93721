/*
 * Renderer paired with MixNativeAd: it claims only MixNativeAd instances and gives MoPub a blank
 * View, drawing nothing into it, so the ad presenter does the actual display.
 */
package com.welvelix.common.ad.mopub.customevent;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.mopub.nativeads.BaseNativeAd;
import com.mopub.nativeads.MoPubAdRenderer;

public final class MixAdRenderer implements MoPubAdRenderer {

    @Override
    public final View createAdView(Context context, ViewGroup viewGroup) {
        return new View(context);
    }

    @Override
    public final void renderAdView(View view, BaseNativeAd baseNativeAd) {

    }

    @Override
    public final boolean supports(BaseNativeAd baseNativeAd) {
        return baseNativeAd instanceof MixNativeAd;
    }
}
