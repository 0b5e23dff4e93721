// Stand-in for the Smaato NextGen SDK: only the members the ad providers call. No network: every
// load is answered "no ad available" on the main looper.
package com.smaato.sdk.interstitial;

import android.app.Activity;

public abstract class InterstitialAd {

    public abstract boolean isAvailableForPresentation();

    public abstract void showAd(Activity activity);
}
