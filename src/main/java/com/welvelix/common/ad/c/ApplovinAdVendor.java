/*
 * Maps a provider type string to the matching AppLovin provider class, and initializes the
 * AppLovin SDK with an optional mute setting from the remote vendor init data. buildAdProvider
 * passes the entity name through as the ad unit id to every provider except the native one. Only
 * the banner provider also receives the requested size.
 */
package com.welvelix.common.ad.c;

import android.content.Context;

import com.applovin.sdk.AppLovinSdk;
import com.welvelix.common.ad.c.a.ApplovinBannerAdProvider;
import com.welvelix.common.ad.c.a.ApplovinInterstitialAdProvider;
import com.welvelix.common.ad.c.a.ApplovinNativeAdProvider;
import com.welvelix.common.ad.c.a.ApplovinRewardedVideoAdProvider;
import com.welvelix.common.ad.settings.AdSettings;
import com.welvelix.common.ad.config.AdSize2;
import com.welvelix.common.ad.provider.AdProvider;
import com.welvelix.common.ad.AdProviderFactory2;
import com.welvelix.common.ad.model.ProviderInfo;
import com.welvelix.common.ThinkLog;

import org.json.JSONObject;

public final class ApplovinAdVendor extends AdProviderFactory2 {

    private static final ThinkLog logger = ThinkLog.forTag("Applovin");

    public ApplovinAdVendor() {
        super("Applovin");
    }

    @Override
    public final AdProvider buildAdProvider(Context context, ProviderInfo providerInfo, String entityName, AdSize2 adSize2) {
        // providerId must be non-null, because a switch on a null String throws
        // NullPointerException. Any value other than the four cases falls through to return null.
        switch (providerInfo.providerId) {
            case "RewardedVideo":
                return new ApplovinRewardedVideoAdProvider(context, providerInfo, entityName);
            case "Native":
                return new ApplovinNativeAdProvider(context, providerInfo);
            case "Interstitial":
                return new ApplovinInterstitialAdProvider(context, providerInfo, entityName);
            case "Banner":
                return new ApplovinBannerAdProvider(context, providerInfo, entityName, adSize2);
        }
        return null;
    }

    @Override
    public final boolean initVendorSdk(Context context) {
        // The SDK is initialized before the config lookup, so it is initialized even when this
        // method returns false for missing init data.
        AppLovinSdk.initializeSdk(context);
        JSONObject jsonObject = AdSettings.getInstance().getAdVendorInitData("Applovin");
        if (jsonObject == null) {
            logger.debug("Failed to get adVendorInitData. It's null");
            return false;
        }

        // Only the "muted" key is read: {"muted": true} mutes the SDK. A config without the key is
        // logged and still counts as success.
        if (jsonObject.has("muted")) {
            boolean muted = jsonObject.optBoolean("muted", false);
            logger.notice("Set mute by remote config, muted: " + muted);
            AppLovinSdk.getInstance(context).getSettings().setMuted(muted);
        } else {
            logger.debug("Unexpected Applovin init config, " + jsonObject.toString());
        }
        return true;
    }
}
