package com.welvelix.common.ad.settings;

import android.content.Context;

/**
 * What the app tells the ad layer about the user and its own switches. Set once through
 * AdManager.setAppAdProvider.
 */
public abstract class AdSettingsListener {
    protected final Context context;

    public AdSettingsListener(Context context) {
        this.context = context.getApplicationContext();
    }

    public abstract String getCountryCode();

    public abstract boolean isAlwaysShowAds();

    public abstract boolean isLicensedOrInTrial();

    public abstract long getInstallTime();

    public abstract boolean isShowToastWhenShowAd();

    /**
     * A licensed user, or one in trial, sees no ads.
     */
    public boolean shouldNeverShowAd() {
        return isLicensedOrInTrial();
    }
}
