/*
 * Native custom event that builds its one provider from MoPub server extras itself, using the same
 * unit-id, provider-type and factory lookup as MixAdHelper, after the same minVersionCode gate.
 * Placements come from AdManager.createAdLoader. The presenter's callbacks and onInvalidate share
 * the nativeAd, nativeListener and impressionRecorded fields with the load path, so a new load
 * replaces the ad object and resets impression tracking.
 */
package com.welvelix.common.ad.mopub.customevent;

import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;

import com.mopub.common.logging.MoPubLog;
import com.mopub.nativeads.CustomEventNative;
import com.mopub.nativeads.NativeErrorCode;
import com.welvelix.common.ThinkLog;
import com.welvelix.common.ad.AdManager;
import com.welvelix.common.ad.AdProviderFactory;
import com.welvelix.common.ad.AdProviderFactory2;
import com.welvelix.common.ad.config.AdSize2;
import com.welvelix.common.ad.provider.AdProvider;
import com.welvelix.common.ad.provider.BannerAdProvider;
import com.welvelix.common.ad.model.AdPresenterEntity;
import com.welvelix.common.ad.model.ProviderInfo;
import com.welvelix.common.ad.placement.DefaultAdPlacement;
import com.welvelix.common.ad.placement.AbstractNativeAdPlacement;
import com.welvelix.common.ad.presenter.AdPresenter2;
import com.welvelix.common.ad.presenter.AdType;
import com.welvelix.common.ad.presenter.listener.NativeListener;
import com.welvelix.common.ad.presenter.listener.NativeListenerAdapter;
import com.welvelix.common.config.ConfigObject;
import com.welvelix.common.config.RemoteConfigManager;
import com.welvelix.common.util.AndroidUtils;

import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * MoPub native custom event. loadNativeAd loads through a single-provider AdPresenter2, and
 * onInvalidate tears it down. Impressions and clicks are forwarded through a MixNativeAd.
 */
public class MixNativeCustomEvent extends CustomEventNative {

    public static final ThinkLog logger = ThinkLog.forTag("MixNativeCustomEvent");

    /**
     * Set once a provider is built; onInvalidate destroys it if present.
     */
    public AdPresenter2 adPresenter;
    /**
     * Replaced by a new MixNativeAd on each successful load; click and impression callbacks are
     * dropped while it is still null.
     */
    public MixNativeAd nativeAd;

    private Context context;
    private NativeListener nativeListener;

    /**
     * True when the built provider is a BannerAdProvider and false for any other provider; it
     * keeps its previous value when the load fails before that check.
     */
    public boolean isNativeProvider;

    // Keeps the impression from being recorded more than once per loaded ad
    public boolean impressionRecorded = false;


    @Override
    public final void loadNativeAd(final Context context, CustomEventNativeListener customEventNativeListener, Map<String, Object> localExtras, Map<String, String> serverExtras) {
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

        // Runs only for a positive minVersionCode: with 120 required and 118 installed, or with an
        // unreadable version, MoPub gets an UNSPECIFIED failure.
        long minVersionCode = configObject.getLong("minVersionCode");
        if (minVersionCode > 0) {
            AndroidUtils.VersionInfo versionInfo = AndroidUtils.getVersionInfo(context, context.getPackageName());
            if (versionInfo == null) {
                logger.debug("Version code is null");
                customEventNativeListener.onNativeAdFailed(NativeErrorCode.UNSPECIFIED);
                return;
            }

            if (versionInfo.versionCode < minVersionCode) {
                logger.detail("Current version code is less than min version code. Current Version Code: " + versionInfo.versionCode + ", minVersionCode: " + minVersionCode);
                customEventNativeListener.onNativeAdFailed(NativeErrorCode.UNSPECIFIED);
                return;
            }
        }

        // Each failing lookup step below only logs and leaves provider null, so the single check
        // after them reports any of those failures to MoPub once.
        AdProvider provider = null;

        // AdUnitId
        String adUnitId = configObject.getStringOrDefault("adUnitId", null);
        logger.detail("AdUnitId: " + String.valueOf(adUnitId));
        if (TextUtils.isEmpty(adUnitId)) {
            logger.detail("AdUnitId is null");

        } else {
            // Get AdProviderFactory
            String providerType = configObject.getStringOrDefault("providerType", null);
            logger.detail("ProviderType: " + String.valueOf(providerType));
            if (TextUtils.isEmpty(providerType)) {
                logger.detail("ProviderType is null");

            } else {
                // The factory is looked up by providerType plus "-Mopub", so a providerType of
                // "Admob" needs a factory registered as "Admob-Mopub".
                ProviderInfo providerInfo = new ProviderInfo(providerType, providerType + "-Mopub", configObject);
                AdProviderFactory adProviderFactory = AdManager.getInstance().getAdProviderFactory(providerInfo.providerName);

                if (adProviderFactory == null) {
                    logger.detail("Cannot get AdProviderFactory by adVendor: " + providerInfo.providerName);

                } else if (adProviderFactory instanceof AdProviderFactory2) {

                    // The size is optional: a missing or malformed adSize gives null, and the
                    // factory is still called.
                    AdSize2 adSize = parseAdSize(configObject);
                    provider = ((AdProviderFactory2) adProviderFactory).buildAdProvider(context, providerInfo, adUnitId, adSize);

                } else {
                    // Any factory that is not an AdProviderFactory2 leaves provider null.
                    logger.detail("AdProviderFactory is not BaseAdProviderFactory" + String.valueOf(adProviderFactory));
                }
            }
        }

        if (null == provider) {
            logger.debug("Failed to create AdProvider");
            customEventNativeListener.onNativeAdFailed(NativeErrorCode.UNSPECIFIED);
            return;
        }

        if (provider instanceof BannerAdProvider) {
            isNativeProvider = true;
        } else {
            isNativeProvider = false;
        }

        // The presenter name defaults to "NB_MopubMix" and is used as a NativeAndBanner entity.
        String adPresenterStr = configObject.getStringOrDefault("adPresenterStr", "NB_MopubMix");
        AdPresenterEntity adPresenterEntity = new AdPresenterEntity(adPresenterStr, AdType.NativeAndBanner);

        // AdManager supplies both placements for this entity as a pair: first becomes the native
        // placement and second the default one.
        Pair<AbstractNativeAdPlacement, DefaultAdPlacement> adLoader = AdManager.getInstance().createAdLoader(context, adPresenterEntity);

        adPresenter = new AdPresenter2(context, adPresenterEntity,
                new AdProvider[]{provider}, adLoader.first, adLoader.second);
        // 控制延迟记录Impression事件
        adPresenter.useCustomImpressionRecord = true;

        nativeListener = new NativeListenerAdapter() {
            @Override
            public void onAdClicked() {
                MoPubLog.log(MoPubLog.AdLogEvent.CLICKED);

                // A click is relayed only once a load has produced a MixNativeAd.
                if (nativeAd != null) {
                    nativeAd.recordClick();
                }
            }

            @Override
            public void onAdImpression() {
                MoPubLog.log(MoPubLog.AdLogEvent.CUSTOM, "ad impression");
                // A repeated impression callback for the same ad is ignored; only the first one
                // calls recordImpression.
                if (nativeAd != null && !impressionRecorded) {
                    nativeAd.recordImpression();
                    impressionRecorded = true;
                }
            }

            @Override
            public void onAdLoaded(String s) {
                // Reset before the new MixNativeAd is created, so that after a reload the new ad
                // can record its own single impression.
                impressionRecorded = false;
                MoPubLog.log(MoPubLog.AdLogEvent.LOAD_SUCCESS);
                // Each load success creates a new wrapper, and MoPub receives that same object,
                // whose notify calls reach MoPub.
                nativeAd = new MixNativeAd(MixNativeCustomEvent.this);
                customEventNativeListener.onNativeAdLoaded(nativeAd);
            }

            @Override
            public void onAdError() {
                MoPubLog.log(MoPubLog.AdLogEvent.LOAD_FAILED);
                customEventNativeListener.onNativeAdFailed(NativeErrorCode.UNSPECIFIED);
            }
        };
        // Attached before loadAd so that callbacks from this load reach the adapter.
        adPresenter.adListener = nativeListener;

        adPresenter.loadAd(context);

        MoPubLog.log(MoPubLog.AdLogEvent.LOAD_ATTEMPTED);
    }

    /**
     * Same parsing as in MixAdHelper: "320,50" or " 320 , 50 " gives 320x50, while "320", "320,"
     * or "a,50" gives null.
     */
    private static AdSize2 parseAdSize(ConfigObject configObject) {
        String adSizeStr = configObject.getStringOrDefault("adSize", null);
        if (TextUtils.isEmpty(adSizeStr)) {
            return null;
        }

        String[] adSize = adSizeStr.split(",");

        if (adSize.length < 2) {
            logger.info("AdSize string is invalid:" + String.valueOf(adSizeStr));
            return null;
        }

        try {
            int width = Integer.valueOf(adSize[0].trim());
            int height = Integer.valueOf(adSize[1].trim());
            return new AdSize2(width, height);

        } catch (Exception e) {
            logger.error(e);
            return null;
        }
    }


    @Override
    public final void onInvalidate() {
        // Clears the listener reference, destroys the presenter with the load-time context if it
        // exists, then calls destroy on the current MixNativeAd, whose destroy has an empty body.
        nativeListener = null;
        if (null != adPresenter) {
            adPresenter.destroy(context);
        }
        if (null != nativeAd) {
            nativeAd.destroy();
        }
    }

}
