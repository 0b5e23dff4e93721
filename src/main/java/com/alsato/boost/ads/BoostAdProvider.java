/*
 * Answers the ad settings queries of the base listener by delegating each one to app-level
 * helpers, using the context held by the base class. It keeps no state of its own, so every answer
 * reflects current preferences and license status at the time it is asked.
 */
package com.alsato.boost.ads;

import android.content.Context;

import com.alsato.boost.common.AppPrefs;
import com.alsato.boost.common.LicenseController;
import com.alsato.boost.common.config.CountryCodeProvider;
import com.welvelix.common.ad.settings.AdSettingsListener;

public final class BoostAdProvider extends AdSettingsListener {
    public BoostAdProvider(Context context) {
        super(context);
    }

    @Override
    public final String getCountryCode() {
        return CountryCodeProvider.getCountryCode(this.context);
    }

    @Override
    public final boolean isAlwaysShowAds() {
        return AppPrefs.isAlwaysShowAds(this.context);
    }

    @Override
    public final boolean isLicensedOrInTrial() {
        return LicenseController.isLicensedOrInTrial(this.context);
    }

    /**
     * The install time comes from stored preferences rather than the package manager.
     */
    @Override
    public final long getInstallTime() {
        return AppPrefs.getInstallTime(this.context);
    }

    @Override
    public final boolean isShowToastWhenShowAd() {
        return AppPrefs.isShowToastWhenShowAd(this.context);
    }
}
