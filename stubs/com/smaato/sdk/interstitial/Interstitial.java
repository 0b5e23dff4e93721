// Stand-in for the Smaato NextGen SDK: only the members the ad providers call. No network: every
// load is answered "no ad available" on the main looper.
package com.smaato.sdk.interstitial;

import android.os.Handler;
import android.os.Looper;

import com.smaato.sdk.core.repository.AdRequestParams;

public final class Interstitial {

    private Interstitial() {
    }

    public static void loadAd(String adSpaceId, EventListener listener) {
        loadAd(adSpaceId, listener, null);
    }

    public static void loadAd(final String adSpaceId, final EventListener listener, AdRequestParams params) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onAdFailedToLoad(new InterstitialRequestError(InterstitialError.NO_AD_AVAILABLE, null, adSpaceId));
            }
        });
    }

    public static void setMediationNetworkName(String name) {
    }

    public static void setMediationNetworkSDKVersion(String version) {
    }

    public static void setMediationAdapterVersion(String version) {
    }
}
