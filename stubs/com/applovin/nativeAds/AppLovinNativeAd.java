// Stand-in for the AppLovin SDK (9.x API): only the members the ad providers call. No network:
// every load is answered "no fill" (failedToReceiveAd(204)) on the main looper.
package com.applovin.nativeAds;

import android.content.Context;

import com.applovin.sdk.AppLovinPostbackListener;

public interface AppLovinNativeAd {

    String getImageUrl();

    String getTitle();

    String getCaptionText();

    String getDescriptionText();

    String getIconUrl();

    String getCtaText();

    void launchClickTarget(Context context);

    void trackImpression(AppLovinPostbackListener listener);
}
