/*
 * Receives Smaato interstitial events for SmaatoInterstitialProvider and writes results back into
 * it. A loaded ad is stored on the provider, and the success is posted to the provider's handler.
 * Failures, clicks, impressions and closes go straight to the provider's listener. Load and show
 * errors both become onAdFailed, told apart only by their message prefix.
 */
package com.welvelix.common.ad.smaato.provider;

import com.smaato.sdk.interstitial.EventListener;
import com.smaato.sdk.interstitial.InterstitialAd;
import com.smaato.sdk.interstitial.InterstitialError;
import com.smaato.sdk.interstitial.InterstitialRequestError;

final class InterstitialListener implements EventListener {

    final SmaatoInterstitialProvider provider;

    InterstitialListener(final SmaatoInterstitialProvider provider) {
        this.provider = provider;
    }

    @Override
    public void onAdLoaded(final InterstitialAd interstitialAd) {
        // Stored before the success is posted, so a showAd triggered by onAdLoaded finds a ready
        // ad.
        provider.interstitialAd = interstitialAd;
        // The handler was created in the provider's constructor, so onAdLoaded runs on that
        // thread's looper rather than inside this callback.
        provider.handler.post(new RequestFilledRunnable(this));
    }

    @Override
    public void onAdFailedToLoad(final InterstitialRequestError interstitialRequestError) {
        final String msg = "Request not filled. Error Message: " + interstitialRequestError.getInterstitialError().toString();
        provider.listener.onAdFailed(msg);
        SmaatoInterstitialProvider.LOGGER.debug(msg);
    }

    @Override
    public void onAdError(final InterstitialAd interstitialAd, final InterstitialError interstitialError) {
        final String msg = "Error when show ads. Message: " + interstitialError.toString();

        provider.listener.onAdFailed(msg);
        SmaatoInterstitialProvider.LOGGER.debug(msg);
    }

    @Override
    public void onAdOpened(final InterstitialAd interstitialAd) {
        SmaatoInterstitialProvider.LOGGER.debug("onAdOpened");
    }

    @Override
    public void onAdClosed(final InterstitialAd interstitialAd) {
        provider.listener.onAdClosed();
        SmaatoInterstitialProvider.LOGGER.detail("onClosed");
    }

    @Override
    public void onAdClicked(final InterstitialAd interstitialAd) {
        provider.listener.onAdClicked();
        SmaatoInterstitialProvider.LOGGER.detail("onClicked");
    }


    @Override
    public void onAdImpression(final InterstitialAd interstitialAd) {
        provider.listener.onAdImpression();
        SmaatoInterstitialProvider.LOGGER.detail("onAdImpression");
    }

    @Override
    public void onAdTTLExpired(final InterstitialAd interstitialAd) {
        SmaatoInterstitialProvider.LOGGER.debug("onAdTTLExpired");
    }
}
