/*
 * Wraps a Facebook Audience Network AdView as a banner provider for the shared ad framework. The
 * constructor maps the requested height to one of three fixed SDK sizes. loadAd replaces any
 * previous AdView with a fresh one and passes its SDK callbacks on to the inherited listener.
 * getView hands the current AdView to the caller for display, and destroy tears the view down
 * before letting the base class finish.
 */
package com.welvelix.common.ad.facebook.provider;

import android.content.Context;
import android.view.View;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.welvelix.common.ad.config.AdSize2;
import com.welvelix.common.ad.provider.BannerAdProvider;
import com.welvelix.common.ad.model.ProviderInfo;
import com.welvelix.common.ThinkLog;

public final class FacebookBannerProvider extends BannerAdProvider {

    private static final ThinkLog logger = ThinkLog.forTag(ThinkLog.decrypt("210E0C013D08190C2D0E0A310204260B3F1630111F030A1D"));

    private String adUnitId;

    private AdView adView;
    private AdSize adSize;
    private AdListener adListener;


    public FacebookBannerProvider(Context context, ProviderInfo providerInfo, String adUnitId, AdSize2 size) {
        super(context, providerInfo);
        this.adUnitId = adUnitId;
        // The thresholds pick the largest SDK size that fits. Example: height 300 gives the 250
        // rectangle, 120 gives the 90 banner, and 60 or a null size gives the 50 banner.
        if (size != null) {
            if (size.height >= 250) {
                adSize = AdSize.RECTANGLE_HEIGHT_250;
            } else if (size.height >= 90) {
                adSize = AdSize.BANNER_HEIGHT_90;
            } else {
                adSize = AdSize.BANNER_HEIGHT_50;
            }
        } else {
            adSize = AdSize.BANNER_HEIGHT_50;
        }
    }

    @Override
    public void loadAd(Context context) {
        // A destroyed provider ignores further loads, so no new AdView is created after teardown.
        if (destroyed) {
            logger.info("Provider is destroyed, loadAd:" + providerInfo);
            return;
        }
        // The listener is detached before the old view is destroyed, so late callbacks from the
        // discarded ad cannot reach this provider's listener. Exceptions from destroy are only
        // logged, so the reload goes on.
        if (adView != null) {
            adView.setAdListener(null);
            try {
                adView.destroy();
            } catch (Exception e) {
                logger.warn("destroy AdView throw exception", e);
            }
        }
        adView = new AdView(this.context, adUnitId, adSize);
        adListener = new AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                String errorMsg = null;
                // errorMsg stays null when the SDK passes no AdError, and null is then forwarded
                // to listener.onError.
                if (adError != null)
                    errorMsg = "errorCode: " + adError.getErrorCode() + ", errorMessage: " + adError.getErrorMessage();
                logger.detail("Failed to load Facebook banner, " + errorMsg + ", adUnitId: " + adUnitId);
                listener.onError(errorMsg);
            }

            @Override
            public void onAdLoaded(Ad ad) {
                logger.detail("onAdLoaded");
                listener.onLoaded();
            }

            @Override
            public void onAdClicked(Ad ad) {
                logger.detail("onAdOpened");
                listener.onClick();
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                logger.detail("onLoggingImpression");
                listener.onImpression();
            }
        };
        adView.setAdListener(adListener);
        // onLoadStarted is reported only if loadAd returns without throwing. On an exception the
        // fallback listener, if one is set, is called instead.
        try {
            adView.loadAd();
            listener.onLoadStarted();
        } catch (Exception e) {
            logger.error(e);
            if (fallbackListener != null) {
                fallbackListener.onLoaded();
            }
        }
    }

    @Override
    public void destroy(Context context) {
        if (adView != null) {
            adView.setAdListener(null);
            try {
                adView.destroy();
            } catch (Exception e) {
                logger.warn("destroy AdView throw exception", e);
            }
            // Clearing the reference makes getView return null after destroy.
            adView = null;
        }
        adListener = null;
        super.destroy(context);
    }

    @Override
    public View getView() {
        return adView;
    }

    @Override
    public String getAdUnitId() {
        return adUnitId;
    }
}
