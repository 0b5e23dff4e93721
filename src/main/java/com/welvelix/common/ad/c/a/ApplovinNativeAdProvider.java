/*
 * Fetches one AppLovin native ad, exposes its text, image and icon fields, and wires
 * caller-supplied views so that clicks open the ad's target. loadAd asks the native ad service for
 * ads and keeps the first non-null one. registerView needs the fetched state and the stored ad; it
 * adds the cover image to the clickable views, attaches click listeners and tracks the impression.
 * destroy removes those listeners and drops the ad. Load results are posted through a Handler
 * bound to the constructing thread's Looper, so the ad field is set on that thread.
 */
package com.welvelix.common.ad.c.a;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import com.applovin.nativeAds.AppLovinNativeAd;
import com.applovin.nativeAds.AppLovinNativeAdLoadListener;
import com.applovin.sdk.AppLovinPostbackListener;
import com.applovin.sdk.AppLovinSdk;
import com.welvelix.common.ad.provider.NativeAdProvider;
import com.welvelix.common.ad.provider.data.NativeAdData;
import com.welvelix.common.ad.model.AdViewHolder;
import com.welvelix.common.ad.model.ProviderInfo;
import com.welvelix.common.ThinkLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class ApplovinNativeAdProvider extends NativeAdProvider {
    static final ThinkLog logger = ThinkLog.forTag("ApplovinNativeAdProvider");
    private AppLovinNativeAd nativeAd;
    private Handler handler = new Handler();
    /**
     * Holds the holder's clickable views plus the cover image, kept so destroy can remove the
     * listeners attached to them.
     */
    private List<View> clickableViews;

    public ApplovinNativeAdProvider(Context context, ProviderInfo providerInfo) {
        super(context, providerInfo);
    }

    @Override
    public void loadAd() {
        AppLovinSdk appLovinSdk = AppLovinSdk.getInstance(appContext);

        AppLovinNativeAdLoadListener adLoadListener = new AppLovinNativeAdLoadListener() {
            @Override
            public void onNativeAdsLoaded(final List<AppLovinNativeAd> ads) {
                logger.detail("==> onAdLoaded");
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A null or empty list, or a null first entry, counts as failure. Only the
                        // first ad of a batch is kept.
                        if (ads == null || ads.size() <= 0 || ads.get(0) == null) {
                            nativeCallbackHelper.onAdFailedToLoad("Native Ads is null");
                        } else {
                            nativeAd = ads.get(0);
                            nativeCallbackHelper.onAdLoaded();
                        }
                    }
                });
            }

            @Override
            public void onNativeAdsFailedToLoad(final int errorCode) {
                logger.debug("==> onAdFailedToLoad: " + errorCode);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        String msg = null;
                        // Only two codes get a label: 204 gives "Error code: 204(no fill)" and
                        // -103 gives "Error code: -103(no network)". Any other code, such as 500,
                        // gives just "Error code: 500".
                        if (errorCode == 204) {
                            msg = "no fill";
                        } else if (errorCode == -103) {
                            msg = "no network";
                        }
                        nativeCallbackHelper.onAdFailedToLoad("Error code: " + errorCode + (msg != null ? "(" + msg + ")" : ""));
                    }
                });
            }
        };
        appLovinSdk.getNativeAdService().loadNextAd(adLoadListener);
        nativeCallbackHelper.onAdLoading();
    }

    @Override
    public View registerView(Context context, AdViewHolder viewHolder) {
        // isFetched comes from the base class. Registering before a fetch returns null without
        // touching the views.
        if (!isFetched) {
            logger.detail("Not fetched, cancel registerViewForInteraction");
            return null;
        }

        if (nativeAd == null) {
            return null;
        }

        // Copied into a mutable list because Arrays.asList is fixed-size and the cover image may
        // be appended.
        clickableViews = new ArrayList<>(Arrays.asList(viewHolder.clickableViews));
        ImageView mainImageView = null;
        if (viewHolder.coverContainer != null) {
            // findImageView is inherited. Only an image found inside the cover container becomes
            // clickable.
            mainImageView = findImageView(viewHolder.coverContainer);
            if (mainImageView != null) {
                clickableViews.add(mainImageView);
            }
        }
        registerClickListeners();

        // Shown is reported and the impression posted once, at registration.
        nativeCallbackHelper.onAdShown();
        // The postback outcome is only logged; a failed impression does not change what was
        // already reported.
        nativeAd.trackImpression(new AppLovinPostbackListener() {
            @Override
            public void onPostbackSuccess(String url) {
                logger.detail("Post impression successfully.");
            }

            @Override
            public void onPostbackFailure(String url, int errorCode) {
                logger.detail("Failed to Post impression.");
            }
        });
        // The holder's root view is returned as is, so the caller's own layout is used, matching
        // isCustomLayout returning true.
        return viewHolder.rootView;
    }

    @Override
    public String getImageUrl() {
        if (nativeAd == null) {
            return null;
        }
        return nativeAd.getImageUrl();
    }

    @Override
    public boolean isCustomLayout() {
        return true;
    }

    @Override
    public long getExpireTime() {
        // 60 * 60 * 1000 = 3,600,000 ms, one hour, twice the lifetime of the interstitial and
        // rewarded providers.
        return 60 * 60 * 1000L;
    }

    @Override
    public String getAdUnitId() {
        // The native provider is built without an entity name, so there is no ad unit id to
        // report.
        return null;
    }

    @Override
    public NativeAdData getNativeInfo() {
        // Requires a loaded ad, since every field is read from nativeAd. The image URL is exposed
        // separately through getImageUrl.
        NativeAdData nativeAdData = new NativeAdData();
        nativeAdData.title = nativeAd.getTitle();
        nativeAdData.shortDescription = nativeAd.getCaptionText();
        nativeAdData.description = nativeAd.getDescriptionText();
        nativeAdData.iconUrl = nativeAd.getIconUrl();
        nativeAdData.callToActionText = nativeAd.getCtaText();
        return nativeAdData;
    }

    /**
     * Every click opens the click target and then reports the click.
     */
    private void registerClickListeners() {

        // Prepare views for interaction

        if (clickableViews == null) {
            // Returns early when no views were collected, which is the case before any
            // registerView.
            return;
        }

        for (View view : clickableViews) {
            // setOnClickListener replaces any listener the view already had; it does not chain to
            // it.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    nativeAd.launchClickTarget(appContext);

                    logger.detail("onAdClick");
                    nativeCallbackHelper.onAdClicked();
                }
            });
        }
    }

    @Override
    public void destroy(Context context) {

        // Unregister views
        if (!isFetched) {
            // Listeners are removed only when the ad was fetched. The ad reference is cleared in
            // either case before the base class destroy runs.
            logger.detail("Not loaded, cancel unregisterViewForInteraction");
        } else {
            if (clickableViews != null) {
                for (View view : clickableViews) {
                    view.setOnClickListener(null);
                }
            }
        }

        if (nativeAd != null) {
            nativeAd = null;
        }

        super.destroy(context);
    }
}
