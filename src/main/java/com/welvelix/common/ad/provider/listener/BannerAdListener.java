package com.welvelix.common.ad.provider.listener;

/**
 * Events of a banner provider, set by the presenter that runs it.
 */
public interface BannerAdListener {
    void onBannerAdLoaded();

    void onBannerAdFailedToLoad();

    void onAdImpression();

    void onBannerAdClicked();
}
