/*
 * Connects the host app to this package. setConfig hands the host's PromotionConfig to the
 * AppPromotionController singleton, and buildAdProvider turns a provider id into a native or an
 * app-wall provider.
 */
package com.welvelix.common.ad.think;

import android.content.Context;

import com.welvelix.common.ad.AdProviderFactory2;
import com.welvelix.common.ad.config.AdSize2;
import com.welvelix.common.ad.provider.AdProvider;
import com.welvelix.common.ad.model.AdPresenterEntity;
import com.welvelix.common.ad.model.ProviderInfo;
import com.welvelix.common.ad.think.provider.ThinkAppWallAdProvider;
import com.welvelix.common.ad.think.provider.ThinkNativeAdProvider;

public final class ThinkAdProvider extends AdProviderFactory2 {
    /**
     * Must run before any refresh or openPromotedApp call, because the controller needs the config
     * for both.
     */
    public static void setConfig(Context context, PromotionConfig config) {
        AppPromotionController.getInstance(context).config = config;
    }

    public ThinkAdProvider() {
        super("Think");
    }

    @Override
    public final boolean initVendorSdk(Context context) {
        return true;
    }

    @Override
    public final AdProvider createProviderWithAdUnit(Context context, AdPresenterEntity adPresenterEntity, ProviderInfo providerInfo) {
        return buildAdProvider(context, providerInfo, null, null);
    }

    @Override
    public final AdProvider buildAdProvider(Context context, ProviderInfo providerInfo, String adUnitId, AdSize2 adSize) {
        String providerId = providerInfo.providerId;
        byte actualId = -1;
        // Each hash case is confirmed with equals, so only exactly Native or AppWall match; any
        // other id, including one whose hash collides, returns null.
        switch (providerId.hashCode()) {
            case -1968751561:
                if (providerId.equals("Native")) {
                    actualId = 0;
                }
                break;
            case 870784875:
                if (providerId.equals("AppWall")) {
                    actualId = 1;
                }
                break;
        }

        switch (actualId) {
            case 0:
                return new ThinkNativeAdProvider(context, providerInfo);
            case 1:
                return new ThinkAppWallAdProvider(context, providerInfo);
            default:
                return null;
        }
    }
}
