/*
 * MoPub interstitial custom event backed by an InterstitialAdPresenter that holds one provider
 * built from the server extras. loadInterstitial repeats the banner event's config copy,
 * minVersionCode gate and MixAdHelper build. It then chooses a native layout option, attaches an
 * adapter that forwards close, load, error, show, click and impression events to MoPub's listener,
 * and starts the load. showInterstitial later displays the ad, and onInvalidate destroys the
 * presenter.
 */
package com.welvelix.common.ad.mopub.customevent;

import android.content.Context;

import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.mopub.common.logging.MoPubLog;
import com.mopub.mobileads.CustomEventInterstitial;
import com.mopub.mobileads.MoPubErrorCode;
import com.welvelix.common.ThinkLog;
import com.welvelix.common.ad.google.provider.GoogleNativeAdProvider;
import com.welvelix.common.ad.provider.AdProvider;
import com.welvelix.common.ad.model.AdPresenterEntity;
import com.welvelix.common.ad.presenter.InterstitialAdPresenter;
import com.welvelix.common.ad.presenter.AdType;
import com.welvelix.common.ad.presenter.listener.BannerListener;
import com.welvelix.common.ad.presenter.listener.BannerListenerAdapter;
import com.welvelix.common.config.ConfigObject;
import com.welvelix.common.config.RemoteConfigManager;
import com.welvelix.common.util.AndroidUtils;

import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MixInterstitialCustomEvent extends CustomEventInterstitial {

    private static final ThinkLog logger = ThinkLog.forTag("MixInterstitialCustomEvent");

    /**
     * Adapter created on each load; its reference is cleared in onInvalidate.
     */
    private BannerListener interstitialListener;
    private Context context;
    /**
     * Null until a load gets past the version and provider checks; showInterstitial and
     * onInvalidate both check it first.
     */
    private InterstitialAdPresenter adContainer;

    @Override
    public void loadInterstitial(final Context context, final CustomEventInterstitialListener listener, Map<String, Object> map, Map<String, String> serverExtras) {
        this.context = context;

        // Server extras are copied into a JSONObject and wrapped as a ConfigObject. A key that
        // JSONObject rejects is logged and skipped.
        JSONObject jsonObject = new JSONObject();
        Iterator<String> iterator = serverExtras.keySet().iterator();
        while (iterator.hasNext()) {
            String key = iterator.next();
            try {
                jsonObject.put(key, serverExtras.get(key));
            } catch (JSONException e) {
                logger.error(e);
            }
        }
        logger.detail("server params:" + jsonObject.toString());
        ConfigObject configObject = RemoteConfigManager.getInstance().wrapJsonObject(jsonObject);

        // The version gate applies only when minVersionCode is positive; an installed version code
        // below it, or one that cannot be read, fails the interstitial.
        long minVersionCode = configObject.getLong("minVersionCode");
        if (minVersionCode > 0) {
            AndroidUtils.VersionInfo versionInfo = AndroidUtils.getVersionInfo(context, context.getPackageName());
            if (versionInfo == null) {
                logger.debug("Version code is null");
                listener.onInterstitialFailed(MoPubErrorCode.UNSPECIFIED);
                return;
            }

            if (versionInfo.versionCode < minVersionCode) {
                logger.detail("Current version code is less than min version code. Current Version Code: " + versionInfo.versionCode + ", minVersionCode: " + minVersionCode);
                listener.onInterstitialFailed(MoPubErrorCode.UNSPECIFIED);
                return;
            }
        }

        // Any null from MixAdHelper, such as a missing adUnitId or an unregistered provider type,
        // becomes a single UNSPECIFIED failure.
        AdProvider provider = MixAdHelper.createAdProvider(context, configObject);
        if (null == provider) {
            logger.debug("Failed to create AdProvider");
            listener.onInterstitialFailed(MoPubErrorCode.UNSPECIFIED);
            return;
        }

        // The presenter name defaults to "I_MopubMix" and is used as an Interstitial entity.
        String adPresenterStr = configObject.getStringOrDefault("adPresenterStr", "I_MopubMix");
        AdPresenterEntity adPresenterEntity = new AdPresenterEntity(adPresenterStr, AdType.Interstitial);

        adContainer = new InterstitialAdPresenter(context, adPresenterEntity, new AdProvider[]{provider});

        // Layout is resolved as follows. With no nativeLayoutType the default "1" stays. Any value
        // other than "0", such as "2" or "5", passes through unchanged. "0" inspects the Google
        // native ad below and stays "1" unless that check picks "2". The result is stored as the
        // presenter's nativeOption.
        String nativeLayoutType = configObject.getStringOrDefault("nativeLayoutType", null);
        String finalLayoutType = "1"; // 0 = Auto, 1 = Card, 2 = FullScreen

        // Dynamic layout type
        if (nativeLayoutType != null && provider != null) {

            if (nativeLayoutType.equals("0")) {

                // The automatic choice needs a GoogleNativeAdProvider whose nativeAd and media
                // content are already present; otherwise "0" falls back to "1".
                if (provider instanceof GoogleNativeAdProvider) {

                    GoogleNativeAdProvider adProvider = (GoogleNativeAdProvider) provider;
                    UnifiedNativeAd nativeCustomFormatAd = adProvider.nativeAd;
                    if (nativeCustomFormatAd != null) {

                        nativeCustomFormatAd.getMediaContent();
                        if (nativeCustomFormatAd.getMediaContent() != null) {
                            // A value below 1.0 selects the fullscreen style
                            boolean isFullScreenAd = nativeCustomFormatAd.getMediaContent().getAspectRatio() < 1.0f;

                            // For example, an aspect ratio of 0.56 picks "2", and 1.78 keeps "1".
                            if (isFullScreenAd) {
                                logger.detail("width > heigth, use fullscreen style");
                                finalLayoutType = "2";
                            } else {
                                logger.detail("width > heigth, use card style");
                            }

                        }

                    }

                }

            } else {
                finalLayoutType = nativeLayoutType;
            }
        }

        // Set native option
        adContainer.nativeOption = finalLayoutType;
        adContainer.useCustomImpressionRecord = true;

        // Unlike the banner event, this adapter calls the final listener parameter directly
        // instead of a field.
        interstitialListener = new BannerListenerAdapter() {

            @Override
            public void onAdClosed() {
                listener.onInterstitialDismissed();
            }

            @Override
            public void onAdLoaded(String error) {
                MoPubLog.log(MoPubLog.AdLogEvent.LOAD_SUCCESS);
                listener.onInterstitialLoaded();
            }

            @Override
            public void onAdError() {
                MoPubLog.log(MoPubLog.AdLogEvent.LOAD_FAILED);
                listener.onInterstitialFailed(MoPubErrorCode.UNSPECIFIED);
            }

            @Override
            public void onAdShown() {
                MoPubLog.log(MoPubLog.AdLogEvent.SHOW_SUCCESS);
                listener.onInterstitialShown();
            }

            @Override
            public void onAdClicked() {
                MoPubLog.log(MoPubLog.AdLogEvent.CLICKED);
                listener.onInterstitialClicked();
            }

            @Override
            public void onAdImpression() {
                MoPubLog.log(MoPubLog.AdLogEvent.CUSTOM, "ad impression");
                listener.onInterstitialImpression();
            }
        };
        adContainer.adListener = interstitialListener;

        // The adapter is already attached, so callbacks from this load reach it.
        adContainer.loadAd(context);
        MoPubLog.log(MoPubLog.AdLogEvent.LOAD_ATTEMPTED);
    }

    @Override
    public void showInterstitial() {
        // showAd runs only when loadInterstitial built a presenter; the adapter separately reports
        // a real show to MoPub through onAdShown.
        MoPubLog.log(MoPubLog.AdLogEvent.SHOW_ATTEMPTED);

        if (null != adContainer) {
            adContainer.showAd(context);
        }

        MoPubLog.log(MoPubLog.AdLogEvent.SHOW_SUCCESS);
    }

    @Override
    public void onInvalidate() {
        // Clears the adapter reference and destroys the presenter with the context saved at load,
        // if one was built.
        interstitialListener = null;
        if (null != adContainer) {
            adContainer.destroy(context);
        }
    }
}
