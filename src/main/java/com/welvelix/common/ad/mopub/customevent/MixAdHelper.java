/*
 * Builds one ad provider for the Mix custom events from a config object copied out of MoPub server
 * extras. createAdProvider reads the ad unit id and provider type, looks up the registered factory
 * under a name derived from the type, and asks that factory to build the provider with an optional
 * size from parseAdSize. Each missing or unusable input is logged and gives null, so a caller
 * needs only one null check before reporting failure to MoPub.
 */
package com.welvelix.common.ad.mopub.customevent;

import android.content.Context;
import android.text.TextUtils;

import com.welvelix.common.ThinkLog;
import com.welvelix.common.ad.AdManager;
import com.welvelix.common.ad.AdProviderFactory;
import com.welvelix.common.ad.AdProviderFactory2;
import com.welvelix.common.ad.config.AdSize2;
import com.welvelix.common.ad.provider.AdProvider;
import com.welvelix.common.ad.model.ProviderInfo;
import com.welvelix.common.config.ConfigObject;

public final class MixAdHelper {

    private final static ThinkLog logger = ThinkLog.forTag("MixAdHelper");

    /**
     * Returns null without calling AdManager when adUnitId or providerType is missing or empty;
     * otherwise it returns whatever the factory builds, which may itself be null.
     */
    public static AdProvider createAdProvider(Context context, ConfigObject configObject) {

        // AdUnitId
        String adUnitId = configObject.getStringOrDefault("adUnitId", null);
        logger.detail("AdUnitId: " + String.valueOf(adUnitId));
        if (TextUtils.isEmpty(adUnitId)) {
            logger.detail("AdUnitId is null");
            return null;
        }

        // Get AdProviderFactory
        String providerType = configObject.getStringOrDefault("providerType", null);
        logger.detail("ProviderType: " + String.valueOf(providerType));
        if (TextUtils.isEmpty(providerType)) {
            logger.detail("ProviderType is null");
            return null;
        }

        // The factory is looked up by providerType plus "-Mopub", so a providerType of "Admob"
        // needs a factory registered as "Admob-Mopub"; the whole config object is also carried in
        // the ProviderInfo.
        ProviderInfo providerInfo = new ProviderInfo(providerType, providerType + "-Mopub", configObject);
        AdProviderFactory adProviderFactory = AdManager.getInstance().getAdProviderFactory(providerInfo.providerName);

        if (adProviderFactory == null) {
            logger.detail("Cannot get AdProviderFactory by adVendor: " + providerInfo.providerName);
            return null;

        } else if (adProviderFactory instanceof AdProviderFactory2) {

            // Only an AdProviderFactory2 is used, because buildAdProvider with a unit id and size
            // is called through that type; any other factory is logged and gives null.
            AdSize2 adSize = parseAdSize(configObject);
            AdProvider provider = ((AdProviderFactory2) adProviderFactory).buildAdProvider(context, providerInfo, adUnitId, adSize);
            return provider;

        } else {
            logger.detail("AdProviderFactory is not BaseAdProviderFactory" + String.valueOf(adProviderFactory));
            return null;
        }
    }

    /**
     * Reads "width,height" from the adSize key and trims each part, so " 300 , 250" gives 300x250
     * and parts after the second are ignored. A missing key, a single value such as "300" or
     * "300," (split drops the trailing empty part), or a non-numeric part such as "300,x" gives
     * null, which reaches the factory as no size.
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

}
