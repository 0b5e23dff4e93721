package com.welvelix.common.ad.provider;

import android.content.Context;

import com.welvelix.common.ad.model.ProviderInfo;

/**
 * A full-screen ad that shows itself. Subclasses override showAd or show, and isReady or isLoaded.
 */
public abstract class InterstitialAdProvider extends AdProvider {

    public InterstitialAdProvider(Context context, ProviderInfo providerInfo) {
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
