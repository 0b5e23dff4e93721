package com.welvelix.common.ad.presenter.listener;

/**
 * These are the lifecycle callbacks shared by the banner, native and splash listener types.
 */
public interface PresenterListener {

    void onAdLoading();

    /**
     * @param providerType the Type of the provider that filled the slot, e.g. "Native" or "Banner"
     */
    void onAdLoaded(String providerType);

    /** Every provider failed to load. */
    void onAdError();

    void onAdShown();

    void onAdImpression();

    void onAdClicked();

    void onAdClosed();
}
