/*
 * Adapts a Facebook Audience Network InterstitialAd to the shared interstitial provider contract.
 * loadAd discards any earlier ad, creates a new one and passes SDK events (load, error, click,
 * impression, dismiss) on to the inherited listener. isReady then reports whether the SDK holds a
 * loaded ad, showAd displays it, and destroy releases it before the base class cleans up.
 */
package com.welvelix.common.ad.facebook.provider;

import android.content.Context;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.welvelix.common.ad.provider.InterstitialAdProvider;
import com.welvelix.common.ad.model.ProviderInfo;
import com.welvelix.common.ThinkLog;

public final class FacebookInterstitialAdProvider extends InterstitialAdProvider {

    private static final ThinkLog logger = ThinkLog.forTag("FacebookInterstitialAdProvider");

    private String adUnitId;

    private InterstitialAd interstitialAd;

    private InterstitialAdListener interstitialAdListener;

    public FacebookInterstitialAdProvider(Context context, ProviderInfo providerInfo, String adUnitId) {
        super(context, providerInfo);
        this.adUnitId = adUnitId;
    }

    @Override
    public long getCacheDuration() {
        // Loaded ads count as usable for one hour: 3600 seconds × 1000 ms.
        return 3600000L;
    }

    @Override
    public void showAd(Context context) {
        logger.detail("showAd, provider entity: " + providerInfo + ", ad unit id:" + adUnitId);
        if (interstitialAd != null) {
            interstitialAd.show();
        }
        listener.onShown();
    }

    @Override
    public boolean isReady() {
        // Both checks are needed. Before the first loadAd, or after destroy, the ad is null;
        // between loadAd and onAdLoaded it exists but is not yet loaded.
        return interstitialAd != null && interstitialAd.isAdLoaded();
    }

    @Override
    public String getAdUnitId() {
        return adUnitId;
    }

    @Override
    public void loadAd(Context context) {
        logger.detail("loadAd, provider entity: " + providerInfo + ", ad unit id:" + adUnitId);
        // The previous ad's listener is cleared before it is destroyed, so its callbacks cannot
        // reach the shared listener once it has been replaced.
        if (interstitialAd != null) {
            interstitialAd.setAdListener(null);
            interstitialAd.destroy();
        }
        // Builds the ad on the provider's stored context rather than the context argument.
        interstitialAd = new InterstitialAd(this.context, adUnitId);
        interstitialAdListener = new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
                logger.detail("==> onInterstitialDisplayed");
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                logger.detail("==> onInterstitialDismissed");
                listener.onClose();
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                String errorMsg = null;
                if (adError != null)
                    errorMsg = "errorCode: " + adError.getErrorCode() + ", errorMessage: " + adError.getErrorMessage();
                logger.debug("==> onError, Error Msg: " + errorMsg);
                listener.onError(errorMsg);
            }

            @Override
            public void onAdLoaded(Ad ad) {
                logger.detail("==> onAdLoaded");
                listener.onLoaded();
            }

            @Override
            public void onAdClicked(Ad ad) {
                logger.trace("==> onAdClicked");
                listener.onClick();
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                logger.trace("==> onLoggingImpression");
                listener.onImpression();
            }
        };
        interstitialAd.setAdListener(interstitialAdListener);
        interstitialAd.loadAd();
        listener.onLoadStarted();
    }

    @Override
    public void destroy(Context context) {
        if (interstitialAd != null) {
            interstitialAd.setAdListener(null);
            interstitialAd.destroy();
            interstitialAd = null;
        }
        // With the ad reference cleared, isReady returns false after destroy.
        interstitialAdListener = null;
        super.destroy(context);
    }

}
