// Stand-in for the AppLovin SDK (9.x API): only the members the ad providers call. No network:
// every load is answered "no fill" (failedToReceiveAd(204)) on the main looper.
package com.applovin.sdk;

public interface AppLovinAdClickListener {

    void adClicked(AppLovinAd ad);
}
