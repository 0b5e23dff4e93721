package com.welvelix.common.ad.mopub;

import android.content.Context;

import com.welvelix.common.ad.AdProviderFactory2;
import com.welvelix.common.ad.config.AdSize2;
import com.welvelix.common.ad.model.ProviderInfo;
import com.welvelix.common.ad.mopub.provider.MopubNativeAdProvider;
import com.welvelix.common.ad.provider.AdProvider;

/**
 * Builds MoPub providers. Only the "Native" type exists; any other type yields null.
 */
public final class MopubAdProviderFactory extends AdProviderFactory2 {

    public MopubAdProviderFactory() {
        super("Mopub");
    }

    @Override
    public boolean initVendorSdk(Context context) {
        return true;
    }

    @Override
    public AdProvider buildAdProvider(Context context, ProviderInfo providerInfo, String adUnitId, AdSize2 adSize) {
        if ("Native".equals(providerInfo.providerId)) {
            return new MopubNativeAdProvider(context, providerInfo, adUnitId);
        }
        return null;
    }
}
