package com.welvelix.common.ad.provider.listener;

/**
 * Events of a splash provider, set by the presenter that runs it.
 */
public interface SplashAdListener {
    void onAdFailedToLoad();

    void onAdImpression();
}
