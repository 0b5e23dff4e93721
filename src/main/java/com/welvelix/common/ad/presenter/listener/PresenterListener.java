package com.welvelix.common.ad.presenter.listener;

/**
 * These are the lifecycle callbacks shared by the banner, native and splash listener types.
 */
public interface PresenterListener {

    void onAdLoading();

    void onAdLoaded();

    void onAdError(String error);

    void onAdShown();

    void onAdClicked();
}
