package com.welvelix.common.ad.presenter.listener;

/**
 * Empty defaults. onAdLoading and onAdClicked are final and cannot be overridden.
 */
public class SplashListenerAdapter implements SplashListener{
    @Override
    public final void onAdLoading() {

    }

    @Override
    public void onAdLoaded() {

    }

    @Override
    public void onAdError(String error) {

    }

    @Override
    public void onAdShown() {

    }

    @Override
    public final void onAdClicked() {

    }
}
