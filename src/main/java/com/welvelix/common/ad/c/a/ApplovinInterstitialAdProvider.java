/*
 * Loads one AppLovin interstitial through the SDK ad service and shows it in an AppLovin dialog,
 * relaying load, close and click events to the shared callback helper. loadAd stores the received
 * ad in a field that showAd later renders, so showAd is meant to follow a successful load. The
 * listeners are kept in fields, and destroy clears them together with the ad. Every SDK callback
 * that reaches the helper is re-posted through a Handler bound to the constructing thread's
 * Looper.
 */
package com.welvelix.common.ad.c.a;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.applovin.adview.AppLovinInterstitialAd;
import com.applovin.adview.AppLovinInterstitialAdDialog;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdSize;
import com.applovin.sdk.AppLovinSdk;
import com.welvelix.common.ad.provider.InterstitialAdProvider;
import com.welvelix.common.ad.model.ProviderInfo;
import com.welvelix.common.ThinkLog;

public final class ApplovinInterstitialAdProvider extends InterstitialAdProvider {

    private static final ThinkLog logger = ThinkLog.forTag("ApplovinInterstitialAdProvider");
    /**
     * Set only by the load listener's adReceived, and handed to the dialog in showAd.
     */
    private AppLovinAd ad;
    private AppLovinAdLoadListener adLoadListener;
    private AppLovinAdDisplayListener adDisplayListener;
    private AppLovinAdClickListener adClickListener;
    private Handler handler = new Handler();
    /**
     * Null or empty makes loadAd request a generic interstitial-sized ad instead of one for a
     * zone.
     */
    private String adUnitId;

    public ApplovinInterstitialAdProvider(Context context, ProviderInfo providerInfo, String entityName) {
        super(context, providerInfo);
        this.adUnitId = entityName;
    }

    @Override
    public void showAd(final Context context) {
        logger.detail("showAd, provider entity: " + adProviderEntity + ", ad unit id:" + adUnitId);

        // A new dialog is created for each show call, and fresh display and click listeners are
        // attached before rendering.
        AppLovinInterstitialAdDialog adDialog = AppLovinInterstitialAd.create(AppLovinSdk.getInstance(context), context);
        adDisplayListener = new AppLovinAdDisplayListener() {
            @Override
            public void adDisplayed(AppLovinAd appLovinAd) {
                // Presentation is only logged; shown is reported synchronously at the end of
                // showAd instead.
                logger.detail("==> onAdPresent");
            }

            @Override
            public void adHidden(AppLovinAd appLovinAd) {
                logger.detail("==> onAdDismissed");
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callbackHelper.onAdClosed();
                    }
                });
            }
        };
        adDialog.setAdDisplayListener(adDisplayListener);
        adClickListener = new AppLovinAdClickListener() {
            @Override
            public void adClicked(AppLovinAd appLovinAd) {
                logger.detail("==> onAdClicked");
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callbackHelper.onAdClicked();
                    }
                });
            }
        };
        adDialog.setAdClickListener(adClickListener);
        adDialog.showAndRender(ad);
        // Reported right after showAndRender returns, not when the SDK's adDisplayed fires.
        callbackHelper.onAdShown();

    }

    @Override
    public void loadAd(Context context) {
        logger.detail("loadAd, provider entity: " + adProviderEntity + ", ad unit id:" + adUnitId);

        adLoadListener = new AppLovinAdLoadListener() {
            @Override
            public void adReceived(AppLovinAd appLovinAd) {
                // The ad is stored directly on the SDK callback thread, while the loaded event is
                // posted through the handler.
                ad = appLovinAd;
                logger.detail("==> onAdReceive");
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callbackHelper.onAdLoaded();
                    }
                });
            }

            @Override
            public void failedToReceiveAd(final int i) {
                logger.debug("==> onAdFail, errorCode: " + i);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callbackHelper.onAdFailedToLoad("Error code: " + i);
                    }
                });
            }
        };
        // Both branches use the same listener, so the outcome is reported the same way whether or
        // not a zone id is set.
        if (TextUtils.isEmpty(adUnitId)) {
            AppLovinSdk.getInstance(context).getAdService().loadNextAd(AppLovinAdSize.INTERSTITIAL, adLoadListener);
        } else {
            AppLovinSdk.getInstance(context).getAdService().loadNextAdForZoneId(adUnitId, adLoadListener);
        }
        callbackHelper.onAdLoading();
    }

    @Override
    public String getAdUnitId() {
        return adUnitId;
    }

    @Override
    public long getExpireTime() {
        // 30 * 60 * 1000 = 1,800,000 ms, which is thirty minutes.
        return 30 * 60 * 1000L;
    }

    @Override
    public void destroy(Context context) {

        // Releases the stored ad and the listener references. loadAd must succeed again before
        // another showAd has an ad to render.
        if (ad != null) {
            ad = null;
        }

        adLoadListener = null;
        adDisplayListener = null;
        adClickListener = null;
    }
}
