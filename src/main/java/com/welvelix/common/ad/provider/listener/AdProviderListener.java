package com.welvelix.common.ad.provider.listener;

/**
 * Events of a provider that shows itself (interstitial, rewarded video, app wall), set by the
 * presenter that runs it.
 */
public interface AdProviderListener {
    void onAdLoaded();

    void onAdFailedToLoad(String error);

    void onAdShown();

    void onAdClicked();

    void onAdImpression();

    void onAdClosed();

    void onRewarded();
}
