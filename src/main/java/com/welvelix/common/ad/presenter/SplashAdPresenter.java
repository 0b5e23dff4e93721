/*
 * Loads splash ads. Each SplashAdProvider receives timeoutMillis and container just before load(),
 * and any other provider type is reported as failed without loading. The attached listener
 * forwards only load failure and impression to the base presenter. destroy drops the listener and
 * the container before the base cleanup, so both public fields must be set again before any later
 * load.
 */
package com.welvelix.common.ad.presenter;

import android.content.Context;
import android.view.ViewGroup;

import com.welvelix.common.ThinkLog;
import com.welvelix.common.ad.model.AdPresenterEntity;
import com.welvelix.common.ad.presenter.listener.SplashListener;
import com.welvelix.common.ad.provider.AdProvider;
import com.welvelix.common.ad.provider.SplashAdProvider;
import com.welvelix.common.ad.provider.listener.SplashAdListener;

/**
 * Presenter for splash ads. Passes the load timeout and the container to the splash ad provider
 * before loading it.
 */
public final class SplashAdPresenter extends AdPresenter<SplashListener> {

    public static final ThinkLog LOG = ThinkLog.forTag("SplashAdPresenter");

    /**
     * The default is 2 × 1000 = 2000 ms. It is copied into each provider in prepareProvider, so a
     * change must come before providers are prepared.
     */
    public long timeoutMillis = 2 * 1000;

    /**
     * Copied into each splash provider before load(). It is set to null by destroy.
     */
    public ViewGroup container;

    /**
     * It holds the listener of the last provider set up. Each setupProviderListener call
     * overwrites it.
     */
    private SplashAdListener splashAdListener;

    public SplashAdPresenter(Context context, AdPresenterEntity presenterEntity, AdProvider[] adProviders) {
        super(context, presenterEntity, adProviders);
    }

    @Override
    protected void prepareProvider(Context context, AdProvider adProvider) {
        // Only splash providers are loaded. Others count as failed providers.
        if (adProvider instanceof SplashAdProvider) {
            SplashAdProvider splashAdProvider = (SplashAdProvider) adProvider;
            // Values are copied at prepare time. Later changes to these fields do not reach
            // providers already prepared.
            splashAdProvider.timeoutMillis = timeoutMillis;
            splashAdProvider.container = container;
            adProvider.load(context);
        } else {
            LOG.detail("adsProvider is not valid: " + adProvider);
            onProviderFailed(adProvider);
        }
    }

    @Override
    protected boolean setupProviderListener(final AdProvider adsProvider) {
        if (adsProvider instanceof SplashAdProvider) {
            // Only load failure and impression are reported to the presenter.
            splashAdListener = new SplashAdListener() {
                @Override
                public void onAdFailedToLoad() {
                    LOG.debug("onAdFailedToLoad" + ", presenter: " + presenterEntity + ", provider: " + adsProvider.getProviderInfo());
                    onProviderFailed(adsProvider);
                }

                @Override
                public void onAdImpression() {
                    LOG.detail("onAdImpression" + ", presenter" + presenterEntity);
                    onProviderImpression();
                }
            };
            ((SplashAdProvider) adsProvider).setSplashAdListener(splashAdListener);
        } else {
            LOG.debug("Unrecognized ad provider: " + adsProvider);
            // Returning false tells the base presenter that no listener was attached.
            return false;
        }
        return true;
    }

    @Override
    public void destroy(Context context) {
        LOG.detail("destroy");

        splashAdListener = null;

        // The container is dropped so the presenter no longer holds the view group after destroy.
        container = null;

        super.destroy(context);
    }

}
