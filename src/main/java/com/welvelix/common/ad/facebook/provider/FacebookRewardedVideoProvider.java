/*
 * Adapts a Facebook Audience Network RewardedVideoAd to the shared rewarded video provider
 * contract. loadAd replaces any earlier ad and maps SDK callbacks to the inherited listener:
 * completion becomes onRewarded and closing becomes onClose. showAd displays the ad only once the
 * SDK reports it loaded, and isReady applies the same test. destroy releases the ad before the
 * base class cleans up.
 */
package com.welvelix.common.ad.facebook.provider;

import android.content.Context;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.RewardedVideoAd;
import com.facebook.ads.RewardedVideoAdListener;
import com.welvelix.common.ad.provider.RewardedVideoAdProvider;
import com.welvelix.common.ad.model.ProviderInfo;
import com.welvelix.common.ThinkLog;

public final class FacebookRewardedVideoProvider extends RewardedVideoAdProvider {

    private static final ThinkLog logger = ThinkLog.forTag(ThinkLog.decrypt("210E0C013D08190C3D0A133E1512020B390D3B0219260B3F1630111F030A1D"));

    private String adUnitId;

    private RewardedVideoAd rewardedVideoAd;

    private RewardedVideoAdListener rewardedVideoAdListener;

    public FacebookRewardedVideoProvider(Context context, ProviderInfo providerInfo, String adUnitId) {
        super(context, providerInfo);
        this.adUnitId = adUnitId;
    }

    @Override
    public long getCacheDuration() {
        // 1800000 ms is 30 × 60 × 1000.
        return 1800000L; // 30 minutes
    }

    @Override
    public void loadAd(Context context) {
        // The previous ad is destroyed before a new one is created, so each provider holds at most
        // one ad.
        if (rewardedVideoAd != null) {
            rewardedVideoAd.destroy();
        }
        // Uses the context argument rather than the stored context, so the ad is tied to whatever
        // the caller passes to this load.
        rewardedVideoAd = new RewardedVideoAd(context, adUnitId);
        rewardedVideoAdListener = new RewardedVideoAdListener() {
            @Override
            public void onRewardedVideoCompleted() {
                // Rewarded Video Completed
                logger.detail("onRewardedVideoCompleted.");
                // The reward is signalled on completion, and closing is reported separately
                // through onClose, so a listener may receive both.
                listener.onRewarded();
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // errorMsg stays null when the SDK passes no AdError, and null is then forwarded
                // to listener.onError.
                String errorMsg = null;
                if (adError != null)
                    errorMsg = "errorCode: " + adError.getErrorCode() + ", errorMessage: " + adError.getErrorMessage();
                logger.debug("==> onError, Error Msg: " + errorMsg);
                listener.onError(errorMsg);
            }

            @Override
            public void onAdLoaded(Ad ad) {
                logger.detail("onRewardedVideoAdLoaded");
                listener.onLoaded();
            }

            @Override
            public void onAdClicked(Ad ad) {
                logger.detail("onRewardedVideoAdOpened. Ad Click.");
                listener.onClick();
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                logger.detail("onLoggingImpression. ");
                listener.onImpression();
            }

            @Override
            public void onRewardedVideoClosed() {
                logger.detail("onRewardedVideoAdClosed.");
                listener.onClose();
            }
        };
        rewardedVideoAd.setAdListener(rewardedVideoAdListener);
        rewardedVideoAd.loadAd();
        listener.onLoadStarted();
    }

    @Override
    public void showAd(Context context) {
        // Both guards return without notifying the listener, so a failed show produces neither
        // onShown nor an error event.
        if (rewardedVideoAd == null) {
            logger.debug("mRewardedVideoAd is null");
            return;
        }
        if (!rewardedVideoAd.isAdLoaded()) {
            logger.debug("RewardedVideoAd not loaded. Failed to show.");
            return;
        }

        rewardedVideoAd.show();
        listener.onShown();

    }

    @Override
    public boolean isReady() {
        // Same test as showAd uses: the ad must exist and the SDK must report it loaded.
        return rewardedVideoAd != null && rewardedVideoAd.isAdLoaded();
    }

    @Override
    public String getAdUnitId() {
        return adUnitId;
    }

    @Override
    public void destroy(Context context) {
        if (rewardedVideoAd != null) {
            rewardedVideoAd.destroy();
            // Clearing the reference makes isReady false and showAd a no-op after destroy.
            rewardedVideoAd = null;
        }
        rewardedVideoAdListener = null;
        super.destroy(context);
    }
}
