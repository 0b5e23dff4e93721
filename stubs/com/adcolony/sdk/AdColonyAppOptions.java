// Stand-in for the AdColony SDK (4.1.x API): only the members the ad providers call. No network:
// every request is answered onRequestNotFilled on the main looper.
package com.adcolony.sdk;

public class AdColonyAppOptions {

    public AdColonyAppOptions() {
    }

    public static AdColonyAppOptions getMoPubAppOptions(String clientOptions) {
        return new AdColonyAppOptions();
    }

    public AdColonyAppOptions setGDPRConsentString(String consentString) {
        return this;
    }

    public AdColonyAppOptions setGDPRRequired(boolean required) {
        return this;
    }
}
