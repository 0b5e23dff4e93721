package com.welvelix.common.ad.provider.listener;

/**
 * Events of a native provider, set by the presenter that runs it.
 */
public interface NativeAdListener2 {
    void onNativeAdLoaded();

    void onNativeAdFailedToLoad();

    void onAdImpression();

    void onNativeAdClicked();
}
