package com.welvelix.common.ad.presenter.listener;

/**
 * Empty defaults. onAdLoading and onAdShown are final, so subclasses cannot react to those two
 * callbacks.
 */
public class BannerListenerAdapter implements BannerListener {

    @Override
    public final void onAdLoading(){
    }

    @Override
    public void onAdLoaded() {
    }

    @Override
    public void onAdError(String error) {
    }

    @Override
    public final void onAdShown() {

    }

    @Override
    public void onAdClicked() {
    }

    @Override
    public void onAdImpression() {
    }
}
