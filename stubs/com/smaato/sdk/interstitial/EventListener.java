// Stand-in for the Smaato NextGen SDK: only the members the ad providers call. No network: every
// load is answered "no ad available" on the main looper.
package com.smaato.sdk.interstitial;

public interface EventListener {

    void onAdLoaded(InterstitialAd interstitialAd);

    void onAdFailedToLoad(InterstitialRequestError interstitialRequestError);

    void onAdError(InterstitialAd interstitialAd, InterstitialError interstitialError);

    void onAdOpened(InterstitialAd interstitialAd);

    void onAdClosed(InterstitialAd interstitialAd);

    void onAdClicked(InterstitialAd interstitialAd);

    void onAdImpression(InterstitialAd interstitialAd);

    void onAdTTLExpired(InterstitialAd interstitialAd);
}
