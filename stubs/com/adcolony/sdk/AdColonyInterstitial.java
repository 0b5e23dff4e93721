// Stand-in for the AdColony SDK (4.1.x API): only the members the ad providers call. No network:
// every request is answered onRequestNotFilled on the main looper.
package com.adcolony.sdk;

public class AdColonyInterstitial {

    private final String zoneId;

    AdColonyInterstitial(String zoneId) {
        this.zoneId = zoneId;
    }

    public boolean destroy() {
        return true;
    }

    public String getZoneID() {
        return zoneId;
    }

    public boolean isExpired() {
        return false;
    }

    public boolean show() {
        return false;
    }
}
