package com.mopub.nativeads;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welvelix.common.ad.model.AdRendererConfig;

/**
 * MoPub renderer for native ads that Facebook Audience Network fills through MoPub mediation. It
 * inflates the placement's layout; this build has no MoPub adapter for Facebook ads, so it
 * supports no ad and has nothing to bind.
 */
public class ThFacebookMopubAdRendor implements MoPubAdRenderer<BaseNativeAd> {

    private final int layoutId;
    private final AdRendererConfig viewIdHolder;
    private final boolean bindFacebookAdChoiceView;

    public ThFacebookMopubAdRendor(int layoutId, AdRendererConfig viewIdHolder, boolean bindFacebookAdChoiceView) {
        this.layoutId = layoutId;
        this.viewIdHolder = viewIdHolder;
        this.bindFacebookAdChoiceView = bindFacebookAdChoiceView;
    }

    @Override
    public View createAdView(Context context, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(layoutId, parent, false);
    }

    @Override
    public void renderAdView(View view, BaseNativeAd ad) {
    }

    @Override
    public boolean supports(BaseNativeAd nativeAd) {
        return false;
    }
}
