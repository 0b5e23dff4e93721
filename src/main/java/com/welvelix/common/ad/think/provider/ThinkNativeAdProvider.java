/*
 * Supplies a native ad built from one promoted app. loadAd refreshes the promotion list, drops
 * installed apps, picks one app by weight and rejects it if its stored show count has reached its
 * cap. registerViewForInteraction then wires click handlers that open the chosen app, adds one to
 * that app's show count in preferences and reports the impression, while getTitle and
 * getNativeAdData expose the chosen app's fields. release clears the chosen app and the registered
 * views, and ShowCounter persists the per-package counts that both loadAd and registration use.
 */
package com.welvelix.common.ad.think.provider;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.ImageView;

import com.welvelix.common.PreferenceStore;
import com.welvelix.common.ThinkLog;
import com.welvelix.common.ad.model.AdViewHolder;
import com.welvelix.common.ad.model.ProviderInfo;
import com.welvelix.common.ad.provider.NativeAdProvider;
import com.welvelix.common.ad.provider.data.NativeAdData;
import com.welvelix.common.ad.think.AppPromotionController;
import com.welvelix.common.ad.think.AppPromotionController.PromotionApp;
import com.welvelix.common.ad.think.AppPromotionController.PromotionListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class ThinkNativeAdProvider extends NativeAdProvider {

    private static final ThinkLog logger = ThinkLog.forTag("ThinkNativeAdProvider");

    /**
     * Chosen in the refresh callback; it stays null until a pick succeeds and again after release,
     * and getTitle and getNativeAdData then return null.
     */
    private PromotionApp promotionApp;
    /**
     * Views given click listeners by the last registration, kept so release can detach them.
     */
    private List<View> clickableViews;

    public ThinkNativeAdProvider(Context context, ProviderInfo providerInfo) {
        super(context, providerInfo);
    }


    @Override
    public void loadAd() {
        AppPromotionController.getInstance(context).refreshAsync(new PromotionListener() {
            @Override
            public void onSuccess() {
                logger.detail("onLoaded");
                List<PromotionApp> promotionApps = AppPromotionController.getInstance(context).getPromotionApps();

                // Remove promotion apps already installed.
                promotionApps = AppPromotionController.filterUninstalled(promotionApps);

                // A null list and an empty list both end as a load failure, and no pick is
                // attempted.
                if (promotionApps == null || promotionApps.size() <= 0) {
                    logger.info("No promotionApps from server or all promotion apps are installed, cancel show ThinkNativeAds");
                    adListener.notifyFailure("No promotion Apps");
                    return;
                }

                // Pick one promotion app by weight
                promotionApp = AppPromotionController.pickAppByWeight(promotionApps);
                if (promotionApp == null) {
                    logger.detail("No proper ads from ThinkNativeAdsProvider");
                    adListener.notifyFailure("No promotion App by Weight");
                    return;
                }

                // A null package name or a non-positive maxShowTimes means no cap is applied. With
                // maxShowTimes 3, a stored count of 3 fails the load, while a count of 2 lets it
                // succeed.
                if (promotionApp.packageName != null && promotionApp.maxShowTimes > 0) {
                    int showTimes = ShowCounter.getShowTimes(context, promotionApp.packageName);
                    if (showTimes >= promotionApp.maxShowTimes) {
                        logger.detail("The promotion to " + promotionApp.packageName
                                + " is reach maxShowTimes:" + promotionApp.maxShowTimes + ", cancel show");
                        adListener.notifyFailure("No promotion App by maxShowTime");
                        return;
                    } else {
                        logger.detail("The promotion times (" + showTimes + ") to " + promotionApp.packageName
                                + " is is less than maxShowTimes:" + promotionApp.maxShowTimes + ", continue show");
                    }
                }

                adListener.notifySuccess();
            }

            @Override
            public void onFailure(String reason) {
                logger.detail("onError, msg: " + reason);
                adListener.notifyFailure(reason);
            }
        });
        // Load-started is reported after the asynchronous refresh has been requested; success or
        // failure arrives later through the listener.
        adListener.notifyLoadStarted();
    }

    @Override
    public View registerViewForInteraction(Context context, AdViewHolder adViewHolder) {
        if (!loaded) {
            logger.debug("Ad is not loaded, cancel registerViewForInteraction");
            return null;
        }
        if (adViewHolder == null) {
            return null;
        }

        // Register clickable views
        List<View> clickableViews = new ArrayList<>(Arrays.asList(adViewHolder.clickableViews));

        // The cover image is appended to a copy of the holder's views, because the list from
        // Arrays.asList is fixed-size and would reject the add.
        ImageView promotionPicView = findImageView(adViewHolder.coverContainer);
        if (promotionPicView != null) {
            clickableViews.add(promotionPicView);
        }

        for (final View clickableView : clickableViews) {
            clickableView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Checked again at click time because loaded may have changed since
                    // registration.
                    if (!loaded) {
                        logger.debug("Ad is not loaded, cancel performClick");
                        return;
                    }
                    // Uses the provider's own context, not the one passed to
                    // registerViewForInteraction.
                    Context context = ThinkNativeAdProvider.this.context;
                    AppPromotionController appPromotionController = AppPromotionController.getInstance(context);
                    appPromotionController.openPromotedApp(context, promotionApp);

                    adListener.notifyClicked();
                }
            });
        }

        // Kept until release, which clears the listeners.
        this.clickableViews = clickableViews;

        // Add show times counter
        if (promotionApp != null && promotionApp.packageName != null) {
            // Each registration counts as one show, so registering the same ad twice adds 2. This
            // is the count that loadAd compares against maxShowTimes.
            int savedShowTimes = ShowCounter.getShowTimes(this.context, promotionApp.packageName);
            ShowCounter.setShowTimes(this.context, promotionApp.packageName, savedShowTimes + 1);
        }

        adListener.notifyShown();

        return adViewHolder.rootView;
    }

    @Override
    public String getTitle() {
        if (promotionApp == null) {
            return null;
        }
        return promotionApp.displayName;
    }

    @Override
    public NativeAdData getNativeAdData() {
        if (promotionApp == null) {
            logger.debug("mPromotionApp is null");
            return null;
        }

        NativeAdData nativeAdData = new NativeAdData();
        nativeAdData.iconUrl = promotionApp.appIconUrl;
        nativeAdData.title = promotionApp.displayName;
        nativeAdData.callToActionText = promotionApp.actionText;
        nativeAdData.shortDescription = promotionApp.promotionText;
        nativeAdData.description = promotionApp.description;
        return nativeAdData;
    }


    @Override
    public void release(Context context) {
        if (clickableViews != null) {
            for (View view : clickableViews) {
                // Detaching the listeners stops the views from holding references to this provider
                // after release.
                view.setOnClickListener(null);
            }
        }
        promotionApp = null;
        clickableViews = null;
        super.release(context);
    }

    @Override
    public String getAdId() {
        return "ThinkNativeId";
    }

    @Override
    public boolean isNativeAd() {
        return true;
    }

    @Override
    public long getExpiryMillis() {
        // 86,400,000 ms; the int product fits before it is widened.
        return 1440 * 60 * 1000; // 24 hours
    }

    /**
     * Counter for limiting times of native ads.
     */
    public static final class ShowCounter {

        private static final PreferenceStore prefs = new PreferenceStore("ThinkNativeAds");

        private static final String KEY_PREFIX = "think_ad_show_times_";

        /**
         * Each count is stored under KEY_PREFIX followed by the package name, so every promoted
         * app has its own count, and a package with no stored count reads 0.
         */
        public static int getShowTimes(Context context, String packageName) {
            return prefs.getInt(context, KEY_PREFIX + packageName, 0);
        }

        public static void setShowTimes(Context context, String packageName, int times) {
            prefs.putInt(context, KEY_PREFIX + packageName, times);
        }

        public static void clear(Context context) {
            // A null editor makes clear do nothing. Otherwise every count in this store is removed
            // and written synchronously by commit.
            SharedPreferences.Editor editor = prefs.getEditor(context);
            if (editor != null) {
                editor.clear();
                editor.commit();
            }
        }
    }
}
