/*
 * Preloads an AppLovin incentivized interstitial and shows it with reward, display and click
 * listeners, relaying load, close and click events to the shared callback helper. loadAd requires
 * an Activity context and creates a new interstitial object on each call. showAd and isReady both
 * depend on that object reporting an ad ready to display. Reward outcomes are only logged and
 * never forwarded. Callbacks that reach the helper are posted through a Handler bound to the
 * constructing thread's Looper, and destroy drops the interstitial.
 */
package com.welvelix.common.ad.c.a;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.applovin.adview.AppLovinIncentivizedInterstitial;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdRewardListener;
import com.applovin.sdk.AppLovinSdk;
import com.welvelix.common.ad.provider.RewardedVideoAdProvider;
import com.welvelix.common.ad.model.ProviderInfo;
import com.welvelix.common.ThinkLog;

import java.util.Map;

public final class ApplovinRewardedVideoAdProvider extends RewardedVideoAdProvider {

    private static final ThinkLog logger = ThinkLog.forTag("ApplovinRewardedVideoAdProvider");

    /**
     * Null until loadAd gets past the Activity check, and null again after destroy. showAd and
     * isReady treat null as not ready.
     */
    private AppLovinIncentivizedInterstitial rewardedAd;

    private Handler handler = new Handler();

    /**
     * Null or empty selects the SDK's default incentivized interstitial rather than one for a
     * zone.
     */
    private String adUnitId;

    public ApplovinRewardedVideoAdProvider(Context context, ProviderInfo providerInfo, String entityName) {
        super(context, providerInfo);
        this.adUnitId = entityName;
    }

    @Override
    public void loadAd(Context context) {

        // A non-Activity context, such as an Application context, fails through adProviderCallback
        // when one is set. No interstitial is created and loading is not reported.
        if (!(context instanceof Activity)) {
            logger.debug(("currentContext must be Activity"));
            if (adProviderCallback != null) {
                adProviderCallback.onAdFailedToLoad();
            }
            return;
        }

        if (TextUtils.isEmpty(adUnitId)) {
            rewardedAd = AppLovinIncentivizedInterstitial.create(AppLovinSdk.getInstance(context));
        } else {
            rewardedAd = AppLovinIncentivizedInterstitial.create(adUnitId, AppLovinSdk.getInstance(context));
        }

        rewardedAd.preload(new AppLovinAdLoadListener() {
            @Override
            public void adReceived(AppLovinAd appLovinAd) {
                logger.detail("adReceived");
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callbackHelper.onAdLoaded();
                    }
                });
            }

            @Override
            public void failedToReceiveAd(int errorCode) {
                // The message is built here so the posted runnable captures it as a final local.
                final String errorMsg = "onAdError, ErrorCode: " + errorCode;
                logger.detail(errorMsg);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callbackHelper.onAdFailedToLoad(errorMsg);
                    }
                });
            }
        });

        callbackHelper.onAdLoading();
    }

    @Override
    public void showAd(Context currentContext) {

        // Both checks return silently without any callback, so the caller sees neither shown nor a
        // failure.
        if (rewardedAd == null) {
            logger.debug("mRewardedVideoAd is null");
            return;
        }

        if (!rewardedAd.isAdReadyToDisplay()) {
            logger.debug("RewardedVideoAd not loaded. Failed to show.");
            return;
        }

        // Of the listeners given to show, only the close and click events reach the callback
        // helper.
        rewardedAd.show(currentContext, new AppLovinAdRewardListener() {
            @Override
            public void userRewardVerified(final AppLovinAd appLovinAd, final Map<String, String> map) {
                logger.detail("userRewardVerified");
                // Verification posts an empty runnable, so a verified reward produces no callback.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Do nothing in this time
                    }
                });
            }

            @Override
            public void userOverQuota(AppLovinAd appLovinAd, Map<String, String> map) {
                logger.detail("userOverQuota");
            }

            @Override
            public void userRewardRejected(AppLovinAd appLovinAd, Map<String, String> map) {
                logger.detail("userRewardRejected");
            }

            @Override
            public void validationRequestFailed(AppLovinAd appLovinAd, int i) {
                logger.detail("validationRequestFailed");
            }

            @Override
            public void userDeclinedToViewAd(AppLovinAd appLovinAd) {
                logger.detail("userDeclinedToViewAd");
            }

        }, null, new AppLovinAdDisplayListener() {
            @Override
            public void adDisplayed(AppLovinAd appLovinAd) {
                logger.detail("onAdShow");
                // do nothing in this time
            }

            @Override
            public void adHidden(AppLovinAd appLovinAd) {
                logger.detail("onAdClose");
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callbackHelper.onAdClosed();
                    }
                });
            }
        }, new AppLovinAdClickListener() {
            @Override
            public void adClicked(AppLovinAd appLovinAd) {
                logger.detail("adClicked");
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callbackHelper.onAdClicked();
                    }
                });
            }
        });

        // Reported as soon as show is called, not when adDisplayed fires.
        callbackHelper.onAdShown();
    }

    @Override
    public long getExpireTime() {
        // 1,800,000 ms, thirty minutes, the same as the interstitial provider.
        return 30 * 60 * 1000L;
    }

    @Override
    public boolean isReady() {
        // Ready only when an interstitial exists and the SDK reports a preloaded ad, which is the
        // same condition showAd checks.
        return rewardedAd != null && rewardedAd.isAdReadyToDisplay();
    }

    @Override
    public String getAdUnitId() {
        return adUnitId;
    }

    @Override
    public void destroy(Context context) {
        // After the reference is cleared, isReady is false and showAd returns early until the next
        // loadAd.
        if (rewardedAd != null) {
            rewardedAd = null;
        }
        super.destroy(context);
    }
}
