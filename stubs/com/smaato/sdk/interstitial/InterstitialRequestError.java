// Stand-in for the Smaato NextGen SDK: only the members the ad providers call. No network: every
// load is answered "no ad available" on the main looper.
package com.smaato.sdk.interstitial;

public final class InterstitialRequestError {

    private final InterstitialError interstitialError;
    private final String publisherId;
    private final String adSpaceId;

    InterstitialRequestError(InterstitialError interstitialError, String publisherId, String adSpaceId) {
        this.interstitialError = interstitialError;
        this.publisherId = publisherId;
        this.adSpaceId = adSpaceId;
    }

    public InterstitialError getInterstitialError() {
        return interstitialError;
    }

    public String getPublisherId() {
        return publisherId;
    }

    public String getAdSpaceId() {
        return adSpaceId;
    }
}
