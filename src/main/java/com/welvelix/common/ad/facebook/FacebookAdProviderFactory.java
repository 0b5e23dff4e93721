/*
 * Builds Facebook Audience Network ad providers for the shared ad framework, choosing a provider
 * class from the provider id string (Native, Banner, Interstitial or RewardedVideo). Building the
 * factory also registers a Facebook renderer factory with the MoPub manager singleton, so MoPub
 * native ads can be drawn by the Facebook renderer. initVendorSdk starts the Audience Network SDK.
 * In test mode, buildAdProvider puts a randomly picked test ad type in front of the ad unit id
 * before it creates the provider.
 */
package com.welvelix.common.ad.facebook;

import android.content.Context;
import android.text.TextUtils;

import com.facebook.ads.AudienceNetworkAds;
import com.welvelix.common.ad.config.AdSize2;
import com.welvelix.common.ad.config.AdTestHelper;
import com.welvelix.common.ad.facebook.provider.FacebookBannerProvider;
import com.welvelix.common.ad.facebook.provider.FacebookInterstitialAdProvider;
import com.welvelix.common.ad.facebook.provider.FacebookNativeAdProvider;
import com.welvelix.common.ad.facebook.provider.FacebookRewardedVideoProvider;
import com.welvelix.common.ad.provider.AdProvider;
import com.welvelix.common.ad.AdProviderFactory2;
import com.welvelix.common.ad.model.ProviderInfo;
import com.welvelix.common.ad.mopub.MopubAdManager;
import com.welvelix.common.ThinkLog;

import java.util.Random;

public final class FacebookAdProviderFactory extends AdProviderFactory2 {

    private static final ThinkLog logger = ThinkLog.forTag("FacebookAdProviderFactory");

    /**
     * Each format has its own list of test ad types. Only interstitial and rewarded video include
     * PLAYABLE, and banners use only the two static image types.
     */
    private static final String[] TEST_NATIVE_AD_TYPES = {"VID_HD_16_9_46S_APP_INSTALL", "VID_HD_16_9_46S_LINK",
            "VID_HD_16_9_15S_APP_INSTALL", "VID_HD_16_9_15S_LINK", "VID_HD_9_16_39S_APP_INSTALL",
            "VID_HD_9_16_39S_LINK", "IMG_16_9_APP_INSTALL", "IMG_16_9_LINK", "CAROUSEL_IMG_SQUARE_APP_INSTALL",
            "CAROUSEL_IMG_SQUARE_LINK"};

    private static final String[] TEST_INTERSTITIAL_AD_TYPES = {"VID_HD_16_9_46S_APP_INSTALL", "VID_HD_16_9_46S_LINK",
            "VID_HD_16_9_15S_APP_INSTALL", "VID_HD_16_9_15S_LINK", "VID_HD_9_16_39S_APP_INSTALL",
            "VID_HD_9_16_39S_LINK", "IMG_16_9_APP_INSTALL", "IMG_16_9_LINK",
            "CAROUSEL_IMG_SQUARE_APP_INSTALL", "CAROUSEL_IMG_SQUARE_LINK", "PLAYABLE"};

    private static final String[] TEST_REWARDED_VIDEO_AD_TYPES = {"VID_HD_16_9_46S_APP_INSTALL", "VID_HD_16_9_46S_LINK",
            "VID_HD_16_9_15S_APP_INSTALL", "VID_HD_16_9_15S_LINK", "VID_HD_9_16_39S_APP_INSTALL",
            "VID_HD_9_16_39S_LINK", "PLAYABLE"};

    private static final String[] TEST_BANNER_AD_TYPES = {"IMG_16_9_APP_INSTALL", "IMG_16_9_LINK"};

    public FacebookAdProviderFactory() {
        super("Facebook");
        MopubAdManager mopubAdManager = MopubAdManager.getInstance();
        FacebookMopubRendererFactory rendererFactory = new FacebookMopubRendererFactory();
        // Skips the add when the shared list already holds a renderer factory that its equals
        // method judges equal to this one.
        if (!mopubAdManager.rendererFactories.contains(rendererFactory)) {
            mopubAdManager.rendererFactories.add(rendererFactory);
        }
    }

    @Override
    public boolean initVendorSdk(Context context) {
        // Returns true once initialize returns; nothing from the SDK call affects the result.
        AudienceNetworkAds.initialize(context);
        return true;
    }

    @Override
    public AdProvider buildAdProvider(Context context, ProviderInfo providerInfo, String adUnitId, AdSize2 adSize) {
        if (AdTestHelper.isTestMode(context)) {
            // In test mode the ad unit id is prefixed with a random Facebook test ad type
            String testAdUnitId = null;
            switch (providerInfo.providerId) {
                case "Native":
                    testAdUnitId = TEST_NATIVE_AD_TYPES[new Random().nextInt(TEST_NATIVE_AD_TYPES.length)];
                    break;
                case "Interstitial":
                    testAdUnitId = TEST_INTERSTITIAL_AD_TYPES[new Random().nextInt(TEST_INTERSTITIAL_AD_TYPES.length)];
                    break;
                case "Banner":
                    testAdUnitId = TEST_BANNER_AD_TYPES[new Random().nextInt(TEST_BANNER_AD_TYPES.length)];
                    break;
                case "RewardedVideo":
                    testAdUnitId = TEST_REWARDED_VIDEO_AD_TYPES[new Random().nextInt(TEST_REWARDED_VIDEO_AD_TYPES.length)];
                    break;
                default:
                    break;
            }
            // An unknown provider id leaves testAdUnitId null, so the real unit id is kept
            // unchanged. Example: a Banner with unit id X may become IMG_16_9_LINK#X.
            if (!TextUtils.isEmpty(testAdUnitId)) {
                adUnitId = testAdUnitId + "#" + adUnitId;
                logger.detail("Use test adUnitId:" + adUnitId + ", adProviderEntity:" + providerInfo);
            }
        }

        AdProvider adProvider = null;
        // Matches the same id strings as the test switch. Any other id returns null, so callers
        // must handle a missing provider. Only Banner receives adSize.
        switch (providerInfo.providerId) {
            case "Native":
                adProvider = new FacebookNativeAdProvider(context, providerInfo, adUnitId);
                break;
            case "Banner":
                adProvider = new FacebookBannerProvider(context, providerInfo, adUnitId, adSize);
                break;
            case "Interstitial":
                adProvider = new FacebookInterstitialAdProvider(context, providerInfo, adUnitId);
                break;
            case "RewardedVideo":
                adProvider = new FacebookRewardedVideoProvider(context, providerInfo, adUnitId);
                break;
        }
        return adProvider;
    }
}
