/*
 * Every BannerListener callback is empty here. A caller extends this class and overrides only the
 * events it needs, such as onAdImpression or onAdClicked.
 */
package com.welvelix.common.ad.presenter.listener;

/**
 * Empty defaults.
 */
public class BannerListenerAdapter implements BannerListener {

    @Override
    public void onAdLoading(){
    }

    @Override
    public void onAdLoaded(String providerType) {
    }

    @Override
    public void onAdError() {
    }

    @Override
    public void onAdShown() {

    }

    @Override
    public void onAdClicked() {
    }

    @Override
    public void onAdImpression() {
    }

    @Override
    public void onAdClosed() {
    }
}
