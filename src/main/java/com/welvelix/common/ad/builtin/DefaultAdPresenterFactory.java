package com.welvelix.common.ad.builtin;

import android.content.Context;

import com.welvelix.common.ad.AdProviderFactory2;
import com.welvelix.common.ad.config.AdSize2;
import com.welvelix.common.ad.model.ProviderInfo;
import com.welvelix.common.ad.provider.AdProvider;

/**
 * Factory of the built-in vendor ("Builtin"), registered by AdManager before any app factory. It
 * needs no SDK; this app configures no built-in ad type, so it builds no provider.
 */
public final class DefaultAdPresenterFactory extends AdProviderFactory2 {

    public DefaultAdPresenterFactory() {
        super("Builtin");
    }

    @Override
    public boolean initVendorSdk(Context context) {
        return true;
    }

    @Override
    public AdProvider buildAdProvider(Context context, ProviderInfo providerInfo, String adUnitId, AdSize2 adSize) {
        return null;
    }
}
