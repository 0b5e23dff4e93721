package com.welvelix.common.ad.config;

import android.content.Context;

import com.welvelix.common.PreferenceStore;

/**
 * The developer switch that makes vendor factories request test ads.
 */
public final class AdTestHelper {
    private static final PreferenceStore prefs = new PreferenceStore("ad_test");
    private static final String KEY_USE_TEST_ADS = "use_test_ads";

    private AdTestHelper() {
    }

    public static boolean isUseTestAds(Context context) {
        return prefs.getBoolean(context, KEY_USE_TEST_ADS, false);
    }

    public static void setUseTestAds(Context context, boolean useTestAds) {
        prefs.putBoolean(context, KEY_USE_TEST_ADS, useTestAds);
    }

    public static boolean isTestMode(Context context) {
        return isUseTestAds(context);
    }
}
