/*
 * Loads one AppLovin banner view at a fixed size and forwards its load, failure and click events
 * to the shared callback helper. Each loadAd call maps the requested size to one of two AppLovin
 * sizes, builds a new view and starts the load; destroy tears the view down and clears it. getView
 * returns that view. SDK listener callbacks are re-posted through a Handler, so the helper runs on
 * the thread whose Looper created this provider.
 */
package com.welvelix.common.ad.c.a;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import com.applovin.adview.AppLovinAdView;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdSize;
import com.welvelix.common.ad.config.AdSize2;
import com.welvelix.common.ad.provider.BannerAdProvider;
import com.welvelix.common.ad.model.ProviderInfo;
import com.welvelix.common.ThinkLog;

public final class ApplovinBannerAdProvider extends BannerAdProvider {

    private static final ThinkLog logger = ThinkLog.forTag("ApplovinBannerAdProvider");

    /**
     * Created by loadAd and cleared by destroy, so getView returns null before a load and after
     * destruction.
     */
    private AppLovinAdView adView;

    /**
     * The no-argument constructor binds to the Looper of the constructing thread, so that thread
     * must have one.
     */
    private Handler handler = new Handler();

    /**
     * Null or empty means no zone, and the view is built with the SDK's size-only constructor
     * instead.
     */
    private String adUnitId;

    private AdSize2 adSize;

    public ApplovinBannerAdProvider(Context context, ProviderInfo providerInfo, String entityName, AdSize2 adSize2) {
        super(context, providerInfo);
        this.adUnitId = entityName;
        adSize = adSize2;
    }

    @Override
    public View getView() {
        return adView;
    }

    @Override
    public void loadAd(Context context) {
        // A destroyed provider reports failure directly through adProviderCallback rather than the
        // callback helper, and only when a callback is set.
        if (isDestroyed) {
            logger.info("Provider is destroyed, loadAd:" + adProviderEntity);
            if (adProviderCallback != null) {
                adProviderCallback.onAdFailedToLoad();
            }
            return;
        }

        AppLovinAdSize adSize1;
        // Only exact sizes are accepted: 300x250 becomes MREC and 320x50 becomes BANNER. Any other
        // size, such as 728x90, fails without creating a view.
        if (adSize.width == 300 && adSize.height == 250) {
            adSize1 = AppLovinAdSize.MREC;
        } else if (adSize.width == 320 && adSize.height == 50) {
            adSize1 = AppLovinAdSize.BANNER;
        } else {
            logger.info("Unknown adSize, adSize: " + adSize);
            if (adProviderCallback != null) {
                adProviderCallback.onAdFailedToLoad();
            }
            return;
        }

        if (TextUtils.isEmpty(adUnitId)) {
            adView = new AppLovinAdView(adSize1, context);
        } else {
            adView = new AppLovinAdView(adSize1, adUnitId, context);
        }

        // Load and click listeners are attached before loadNextAd starts the request, so its
        // result reaches them.
        adView.setAdLoadListener(new AppLovinAdLoadListener() {
            @Override
            public void adReceived(AppLovinAd ad) {

                logger.detail("==> onAdLoaded");
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callbackHelper.onAdLoaded();
                    }
                });
            }

            @Override
            public void failedToReceiveAd(final int errorCode) {
                logger.debug("==> onError, msg: " + errorCode);
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        callbackHelper.onAdFailedToLoad("ErrorCode: " + errorCode);
                    }
                });
            }
        });

        adView.setAdClickListener(new AppLovinAdClickListener() {
            @Override
            public void adClicked(AppLovinAd ad) {
                logger.detail("==> adClicked");
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callbackHelper.onAdClicked();
                    }
                });
            }
        });

        adView.loadNextAd();

        // Loading is reported to the helper only after the request has been started.
        callbackHelper.onAdLoading();
    }

    @Override
    public void destroy(Context context) {

        if (adView != null) {
            // An exception from the SDK view's destroy is logged and swallowed, so the field is
            // still cleared and super.destroy still runs.
            try {
                adView.destroy();
            } catch (Exception e) {
                logger.warn("destroy AdView throw exception", e);
            }
            adView = null;
        }

        super.destroy(context);
    }

    @Override
    public String getAdUnitId() {
        return adUnitId;
    }
}
