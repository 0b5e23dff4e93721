// Stand-in for the AdColony SDK (4.1.x API): only the members the ad providers call. No network:
// every request is answered onRequestNotFilled on the main looper.
package com.adcolony.sdk;

public abstract class AdColonyAdViewListener {

    public abstract void onRequestFilled(AdColonyAdView ad);

    public void onRequestNotFilled(AdColonyZone zone) {
    }
}
