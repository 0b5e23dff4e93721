/*
 * Delivers a successful interstitial load on the provider's handler thread by calling the provider
 * listener's onAdLoaded, then logs the fill.
 */
package com.welvelix.common.ad.smaato.provider;

final class RequestFilledRunnable implements Runnable {

    final InterstitialListener interstitialListener;

    RequestFilledRunnable(final InterstitialListener interstitialListener) {
        this.interstitialListener = interstitialListener;
    }

    @Override
    public void run() {
        interstitialListener.provider.listener.onAdLoaded();
        SmaatoInterstitialProvider.LOGGER.detail("onRequestFilled");
    }
}
