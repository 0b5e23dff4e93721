package com.welvelix.common.ad.provider;

import android.content.Context;

import com.welvelix.common.ad.model.ProviderInfo;

/**
 * A house ad with no SDK that shows itself like an interstitial (the app wall).
 */
public abstract class AdProvider2 extends InterstitialAdProvider {

    public AdProvider2(Context context, ProviderInfo providerInfo) {
        super(context, providerInfo);
    }
}
