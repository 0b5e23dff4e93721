package com.welvelix.common.ad.presenter.listener;

/**
 * Empty defaults. onAdClicked is final, so a subclass cannot receive clicks.
 */
public class NativeListenerAdapter implements NativeListener {
    @Override
    public void onAdLoading() {}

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
