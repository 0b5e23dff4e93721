// Stand-in for the AppLovin SDK (9.x API): only the members the ad providers call. No network:
// every load is answered "no fill" (failedToReceiveAd(204)) on the main looper.
package com.applovin.nativeAds;

import android.os.Handler;
import android.os.Looper;

import com.applovin.sdk.AppLovinErrorCodes;

public final class AppLovinNativeAdService {

    public AppLovinNativeAdService() {
    }

    public void loadNextAd(final AppLovinNativeAdLoadListener listener) {
        if (listener == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onNativeAdsFailedToLoad(AppLovinErrorCodes.NO_FILL);
            }
        });
    }
}
