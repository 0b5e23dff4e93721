package com.welvelix.common.ad.provider;

import android.content.Context;
import android.view.ViewGroup;

import com.welvelix.common.ad.model.ProviderInfo;
import com.welvelix.common.ad.provider.listener.SplashAdListener;

/**
 * A splash ad drawn by the SDK into {@link #container}; it gives up after {@link #timeoutMillis}.
 */
public abstract class SplashAdProvider extends AdProvider {

    public long timeoutMillis;
    public ViewGroup container;
    private SplashAdListener splashAdListener;

    public SplashAdProvider(Context context, ProviderInfo providerInfo) {
        super(context, providerInfo);
    }

    public final void setSplashAdListener(SplashAdListener listener) {
        splashAdListener = listener;
    }

    @Override
    public void release(Context context) {
        splashAdListener = null;
        container = null;
        super.release(context);
    }

    @Override
    void dispatchFailed(String error) {
        super.dispatchFailed(error);
        if (splashAdListener != null) {
            splashAdListener.onAdFailedToLoad();
        }
    }

    @Override
    void dispatchImpression() {
        super.dispatchImpression();
        if (splashAdListener != null) {
            splashAdListener.onAdImpression();
        }
    }
}
