package com.welvelix.common.ad.provider;

import android.content.Context;

import com.welvelix.common.ad.model.ProviderInfo;

/**
 * A full-screen video that rewards the user when watched to the end (reported as onRewarded). It shows itself
 * like an interstitial.
 */
public abstract class RewardedVideoAdProvider extends InterstitialAdProvider {

    public RewardedVideoAdProvider(Context context, ProviderInfo providerInfo) {
        super(context, providerInfo);
    }
}
