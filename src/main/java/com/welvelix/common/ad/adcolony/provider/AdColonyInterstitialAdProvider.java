/*
 * Loads and shows AdColony interstitials for one zone. loadAd creates one listener and reuses it,
 * makes sure the SDK is initialized through the factory, then requests an interstitial. The
 * filled, not-filled, opened and closed callbacks are posted to the handler's thread before
 * reaching presenterListener, while expiring and clicked run on the thread AdColony calls them on.
 * showAd displays the stored interstitial only if it has not expired. getCacheTimeout tells
 * callers a loaded ad is valid for 30 minutes.
 */
package com.welvelix.common.ad.adcolony.provider;

import android.content.Context;
import android.os.Handler;

import com.adcolony.sdk.AdColony;
import com.adcolony.sdk.AdColonyInterstitial;
import com.adcolony.sdk.AdColonyInterstitialListener;
import com.adcolony.sdk.AdColonyZone;
import com.welvelix.common.ThinkLog;
import com.welvelix.common.ad.adcolony.AdColonyAdProviderFactory;
import com.welvelix.common.ad.provider.InterstitialAdProvider;
import com.welvelix.common.ad.model.ProviderInfo;

public final class AdColonyInterstitialAdProvider extends InterstitialAdProvider {
    static final ThinkLog log = ThinkLog.forTag("AdColonyInterstitialAdProvider");
    private String zoneId;
    Handler handler;
    AdColonyInterstitial interstitial;
    AdColonyInterstitialListener listener;

    public AdColonyInterstitialAdProvider(Context context, ProviderInfo providerEntity, String unitId) {
        super(context, providerEntity);
        this.zoneId = unitId;
        // The Handler binds to the Looper of the thread that constructs the provider; posted
        // callbacks run on that thread.
        this.handler = new Handler();
    }

    @Override
    public void showAd(Context context) {
        log.detail("showAd, provider entity: " + providerInfo + ", ad unit id:" + zoneId);
        // When there is no interstitial or it has expired, only a log line is posted and the
        // presenter listener gets no callback.
        if (interstitial != null && !interstitial.isExpired()) {
            log.detail("showInterstitialing");
            interstitial.show();
        } else {
            handler.post(new Runnable() {
                public final void run() {
                    log.detail("showInterstitial failed");
                }
            });

        }
    }

    @Override
    public void loadAd(final Context context) {
        log.detail("loadAd, provider entity: " + providerInfo + ", ad unit id:" + zoneId);
        // The listener is built once and reused across loads until destroy clears it.
        if (listener == null) {
            listener = new AdColonyInterstitialListener() {
                public void onRequestFilled(AdColonyInterstitial ad) {
                    interstitial = ad;
                    handler.post(new Runnable() {
                        public void run() {
                            presenterListener.onAdLoaded();
                            log.detail("onRequestFilled");
                        }
                    });
                }

                public void onRequestNotFilled(AdColonyZone zone) {
                    handler.post(new Runnable() {
                        public void run() {
                            presenterListener.onAdError("Request not filled");
                            log.detail("onRequestNotFilled");
                        }
                    });
                }

                public void onClosed(AdColonyInterstitial ad) {
                    handler.post(new Runnable() {
                        public void run() {
                            presenterListener.onAdClosed();
                            log.detail("onClosed");
                        }
                    });
                }

                public void onOpened(AdColonyInterstitial ad) {
                    handler.post(new Runnable() {
                        public void run() {
                            presenterListener.onAdShown();
                            log.detail("onOpened");
                        }
                    });
                }

                public void onExpiring(AdColonyInterstitial ad) {
                    log.detail("onExpiring, request new ads");
                    // Requests a new ad for the same zone with the same listener, so a fill
                    // replaces the stored interstitial before the old one expires.
                    AdColony.requestInterstitial(ad.getZoneID(), listener);

                }

                public void onClicked(AdColonyInterstitial ad) {
                    // Not posted through the handler, unlike the other events.
                    presenterListener.onAdClicked();
                    log.detail("onClicked" + ad.getZoneID());
                }
            };
        }
        // Initialization runs on every load and its result is ignored; when the zone list is
        // unchanged it only updates the app options before the request.
        AdColonyAdProviderFactory.initAdColony(context);
        AdColony.requestInterstitial(zoneId, listener);
        presenterListener.onAdRequested();
        log.detail("Attemp to load");
    }

    @Override
    public String getZoneId() {
        return zoneId;
    }

    @Override
    public void destroy(Context context) {
        // Releases the loaded interstitial and drops the listener, so the next loadAd builds a
        // fresh listener.
        if (interstitial != null) {
            interstitial.destroy();
            interstitial = null;
        }
        if (listener != null) {
            listener = null;
        }
    }

    @Override
    public long getCacheTimeout() {
        // 1,800,000 ms is 30 minutes.
        return 1800000L;
    }
}
