package com.welvelix.common.ad.provider;

import android.content.Context;

import com.welvelix.common.ad.model.ProviderInfo;

/**
 * A full-screen video that rewards the user when watched to the end (reported as onRewarded).
 */
public abstract class RewardedVideoAdProvider extends AdProvider {

    public RewardedVideoAdProvider(Context context, ProviderInfo providerInfo) {
        super(context, providerInfo);
    }

    public void showAd(Context context) {
        show(context);
    }

    public void show(Context context) {
    }

    public boolean isReady() {
        return isLoaded();
    }
}
