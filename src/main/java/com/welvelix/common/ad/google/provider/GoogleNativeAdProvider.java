package com.welvelix.common.ad.google.provider;

import android.content.Context;

import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.welvelix.common.ad.model.ProviderInfo;
import com.welvelix.common.ad.provider.NativeAdProvider;

/**
 * Native provider over Google Mobile Ads. This build registers no Google factory, so it has no
 * implementation; MixInterstitialCustomEvent reads the loaded ad's aspect ratio from nativeAd.
 */
public abstract class GoogleNativeAdProvider extends NativeAdProvider {

    public UnifiedNativeAd nativeAd;

    public GoogleNativeAdProvider(Context context, ProviderInfo providerInfo) {
        super(context, providerInfo);
    }
}
