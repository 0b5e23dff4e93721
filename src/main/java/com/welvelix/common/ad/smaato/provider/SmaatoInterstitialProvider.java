/*
 * Loads and shows Smaato interstitials for one ad unit. loadAd starts a Smaato load with an
 * InterstitialListener, which stores the loaded ad in interstitialAd and reports success through
 * the handler. showAd then presents that ad on an Activity. interstitialAd and handler are
 * package-visible so the listener classes can write to and post through them.
 */
package com.welvelix.common.ad.smaato.provider;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import com.smaato.sdk.interstitial.EventListener;
import com.smaato.sdk.interstitial.Interstitial;
import com.smaato.sdk.interstitial.InterstitialAd;
import com.welvelix.common.ThinkLog;
import com.welvelix.common.ad.provider.InterstitialAdProvider;
import com.welvelix.common.ad.model.ProviderInfo;

public final class SmaatoInterstitialProvider extends InterstitialAdProvider {
    static final ThinkLog LOGGER = ThinkLog.forTag("SmaatoInterstitialAdProvider`");

    private String adUnitId;
    private EventListener eventListener;
    InterstitialAd interstitialAd;
    Handler handler;

    public SmaatoInterstitialProvider(Context context, ProviderInfo providerInfo, String adLocalId) {
        super(context, providerInfo);
        this.adUnitId = adLocalId;
        // new Handler() binds to the constructing thread's looper, so the provider must be built
        // on a looper thread such as the main thread.
        handler = new Handler();
    }

    @Override
    public long getCacheTtl() {
        // 1800000 ms is 30 minutes.
        return 1800000L;
    }

    @Override
    public void showAd(Context context) {
        LOGGER.detail("showAd, provider entity: " + providerInfo + ", ad unit id:" + adUnitId);

        // Smaato needs an Activity to present; for any other context, showAd returns without
        // showing anything or notifying the listener.
        if (!(context instanceof Activity)) {
            LOGGER.detail("Current context is not Activity");
            return;
        }

        // A stored ad is shown only while Smaato still reports it presentable; otherwise the
        // failure is only logged, through the handler.
        if (interstitialAd != null && interstitialAd.isAvailableForPresentation()) {
            LOGGER.detail("show interstitial");
            interstitialAd.showAd((Activity) context);
            listener.onAdShown();

        } else {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    LOGGER.detail("showInterstitial failed");
                }
            });
        }
    }

    @Override
    public void loadAd(Context context) {
        ProviderInfo entity = providerInfo;
        String adLocalId = adUnitId;
        LOGGER.detail("loadAd, provider entity: " + entity + ", ad unit id:" + adUnitId);

        // Created once and reused, so repeated loads share the same listener until destroy clears
        // it.
        if (eventListener == null) {
            eventListener = new InterstitialListener(this);
        }
        Interstitial.loadAd(adLocalId, eventListener);
        listener.onAdLoadStarted();
        LOGGER.detail("Attemp to load");
    }

    @Override
    public String getAdUnitId() {
        return adUnitId;
    }

    @Override
    public void destroy(Context context) {
        if (interstitialAd != null) {
            interstitialAd = null;
        }

        if (eventListener != null) {
            eventListener = null;
        }
    }
}
