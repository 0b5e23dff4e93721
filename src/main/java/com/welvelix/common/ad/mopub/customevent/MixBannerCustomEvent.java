/*
 * MoPub banner custom event that serves an ad from one provider built out of the server extras.
 * loadBanner copies the extras into a config, refuses the request when the app's version code is
 * below minVersionCode, builds the provider through MixAdHelper, chooses a native placement from
 * the requested size, and loads through an AdPresenter2. A listener adapter relays the presenter's
 * load, click and impression events to MoPub's banner listener, and onInvalidate tears the
 * presenter down.
 */
package com.welvelix.common.ad.mopub.customevent;

import android.content.Context;
import android.view.View;

import com.mopub.common.logging.MoPubLog;
import com.mopub.mobileads.CustomEventBanner;
import com.mopub.mobileads.MoPubErrorCode;
import com.welvelix.common.ThinkLog;
import com.welvelix.common.ad.provider.AdProvider;
import com.welvelix.common.ad.model.AdPresenterEntity;
import com.welvelix.common.ad.placement.AbstractNativeAdPlacement;
import com.welvelix.common.ad.placement.DefaultAdPlacement;
import com.welvelix.common.ad.placement.GeneralNativePlacementFive;
import com.welvelix.common.ad.placement.NativeBannerPlacement;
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

public class MixBannerCustomEvent extends CustomEventBanner {

    private static final ThinkLog logger = ThinkLog.forTag("MixBannerCustomEvent");

    /**
     * MoPub's listener, kept in a field because the adapter reads it through
     * MixBannerCustomEvent.this when each callback arrives.
     */
    private CustomEventBannerListener listener;
    private NativeListener bannerListener;
    private Context context;
    private AdPresenter2 adContainer;


    @Override
    public final void loadBanner(final Context context, final CustomEventBannerListener listener, Map<String, Object> localExtras, Map<String, String> serverExtras) {
        this.listener = listener;
        this.context = context;

        // Each server extra is copied as a string into a JSONObject so RemoteConfigManager can
        // wrap it as a ConfigObject; a key that JSONObject rejects is logged and skipped, and the
        // load goes on.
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

        // The version gate runs only when minVersionCode is positive. With minVersionCode 120 and
        // an installed version code of 118 the banner fails, and it also fails when the version
        // cannot be read.
        long minVersionCode = configObject.getLong("minVersionCode");
        if (minVersionCode > 0) {
            AndroidUtils.VersionInfo versionInfo = AndroidUtils.getVersionInfo(context, context.getPackageName());
            if (versionInfo == null) {
                logger.debug("Version code is null");
                listener.onBannerFailed(MoPubErrorCode.UNSPECIFIED);
                return;
            }

            if (versionInfo.versionCode < minVersionCode) {
                logger.detail("Current version code is less than min version code. Current Version Code: " + versionInfo.versionCode + ", minVersionCode: " + minVersionCode);
                listener.onBannerFailed(MoPubErrorCode.UNSPECIFIED);
                return;
            }
        }

        AdProvider provider = MixAdHelper.createAdProvider(context, configObject);
        if (null == provider) {
            logger.debug("Failed to create AdProvider");
            listener.onBannerFailed(MoPubErrorCode.UNSPECIFIED);
            return;
        }

        // The presenter name defaults to "NB_MopubBannerMix" and names the presenter entity and
        // both placements built below.
        String adPresenterStr = configObject.getStringOrDefault("adPresenterStr", "NB_MopubBannerMix");
        AdPresenterEntity adPresenterEntity = new AdPresenterEntity(adPresenterStr, AdType.NativeAndBanner);

        JSONObject localExtrasJSON = new JSONObject(localExtras);
        // Size requested by MoPub, defaulting to 320x50 when the local extras lack the keys;
        // optInt also accepts numeric strings.
        int adWidth = localExtrasJSON.optInt("com_mopub_ad_width", 320);
        int adHeight = localExtrasJSON.optInt("com_mopub_ad_height", 50);
        logger.detail("adWidth, adHeight: " + adWidth +"," + adHeight);

        AbstractNativeAdPlacement nativeAdPlacement;
        // The checks run in order, so any size within 320x50, 300x50 included, gets the banner
        // placement. 300x250 fails the first check on height and passes the second. 320x250 or
        // 728x90 passes neither, and the load fails.
        if (adWidth <= 320 && adHeight <= 50) { // 320x50
            nativeAdPlacement = new NativeBannerPlacement(context, adPresenterStr);

        } else if (adWidth <= 300 && adHeight <= 250) { // 300x250
            nativeAdPlacement = new GeneralNativePlacementFive(context, adPresenterStr);

        } else {
            logger.debug("Unknown ad size, " + adWidth +"," + adHeight);
            listener.onBannerFailed(MoPubErrorCode.UNSPECIFIED);
            return;
        }
        // Highlighting is switched off on both placements before the presenter receives them.
        nativeAdPlacement.highlightDisabled = true;

        DefaultAdPlacement defaultBannerAdPlacement = new DefaultAdPlacement(context, adPresenterStr);
        defaultBannerAdPlacement.highlightDisabled = true;

        // The presenter gets a one-element provider array holding the provider built above, along
        // with the size-based native placement and the default placement.
        adContainer = new AdPresenter2(context, adPresenterEntity,
                new AdProvider[]{provider}, nativeAdPlacement, defaultBannerAdPlacement);
        // 控制延迟记录Impression事件
        adContainer.useCustomImpressionRecord = true;

        bannerListener = new NativeListenerAdapter() {
            @Override
            public void onAdLoaded(String s) {
                MoPubLog.log(MoPubLog.AdLogEvent.LOAD_SUCCESS);

                // When the ad loads, the presenter's view is created and handed to MoPub as the
                // banner. If no view comes back, MoPub is told the banner failed even though the
                // ad itself loaded.
                View defaultBannerView = adContainer.createAdView(context, null);
                if (defaultBannerView == null) {
                    MoPubLog.log(MoPubLog.AdLogEvent.SHOW_FAILED);
                    MixBannerCustomEvent.this.listener.onBannerFailed(MoPubErrorCode.UNSPECIFIED);

                } else {
                    MixBannerCustomEvent.this.listener.onBannerLoaded(defaultBannerView);
                }
            }

            @Override
            public void onAdError() {
                MoPubLog.log(MoPubLog.AdLogEvent.LOAD_FAILED);
                MixBannerCustomEvent.this.listener.onBannerFailed(MoPubErrorCode.UNSPECIFIED);
            }

            @Override
            public void onAdShown() {
                MoPubLog.log(MoPubLog.AdLogEvent.SHOW_SUCCESS);
            }

            @Override
            public void onAdClicked() {
                MoPubLog.log(MoPubLog.AdLogEvent.CLICKED);
                MixBannerCustomEvent.this.listener.onBannerClicked();
            }

            @Override
            public void onAdImpression() {
                MoPubLog.log(MoPubLog.AdLogEvent.CUSTOM, "ad impression");
                MixBannerCustomEvent.this.listener.onBannerImpression();
            }
        };
        // The adapter is attached before loadAd so that callbacks raised by the load reach it.
        adContainer.adListener = bannerListener;

        // An exception from loadAd is logged and reported to MoPub as a failed banner.
        // LOAD_ATTEMPTED below is logged in both cases.
        try {
            adContainer.loadAd(context);

        } catch (Exception e) {
            logger.error(e);
            MoPubLog.log(MoPubLog.AdLogEvent.LOAD_FAILED);
            listener.onBannerFailed(MoPubErrorCode.UNSPECIFIED);
        }

        MoPubLog.log(MoPubLog.AdLogEvent.LOAD_ATTEMPTED);
    }

    @Override
    public final void onInvalidate() {
        // Drops this event's reference to the adapter and destroys the presenter with the context
        // saved at load. If loadBanner returned before the presenter was built, adContainer is
        // still null and only the reference is cleared.
        bannerListener = null;
        if (adContainer != null) {
            adContainer.destroy(context);
        }
    }
}
