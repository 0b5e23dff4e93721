/*
 * Reads app feature flags and tunables from RemoteConfigManager. Each accessor calls
 * buildConfigParam to pair the "app" group with one setting name and the device country code. It
 * then asks the manager for a typed value, giving a default for when no value is available. Keys
 * are built anew on every call, so the country code is looked up each time.
 */
package com.alsato.boost.common;

import android.content.Context;

import com.alsato.boost.common.config.CountryCodeProvider;
import com.welvelix.common.config.RemoteConfigKey;
import com.welvelix.common.config.RemoteConfigManager;

public final class RemoteConfig {

    public static boolean isAutoBoostEnabled(Context context) {
        RemoteConfigKey configKey = buildConfigParam(context, "AutoBoostEnabled");
        return RemoteConfigManager.getInstance().getBoolean(configKey, false);
    }

    public static boolean isClipBoardManagerEnabled(Context context) {
        RemoteConfigKey configKey = buildConfigParam(context, "ClipBoardManagerEnabled");
        return RemoteConfigManager.getInstance().getBoolean(configKey, true);
    }

    public static long getMemoryBoostNotCleanInterval(Context context) {
        RemoteConfigKey key = buildConfigParam(context, "MemoryBoostNotCleanInterval");
        // Default 3 * 60 * 1000 = 180000 ms, which is three minutes.
        return RemoteConfigManager.getInstance().getLong(key, 3 * 60 * 1000);
    }

    public static String getPlayIabProPriceDiscount(Context context) {
        RemoteConfigKey key = buildConfigParam(context, "PlayIabProPriceDiscount");
        // The default is the text "0%"; the value is returned as a string, not parsed.
        return RemoteConfigManager.getInstance().getString(key, "0%");
    }

    public static boolean isRemoveAdsEnabled(Context context) {
        RemoteConfigKey key = buildConfigParam(context, "RemoveAdsEnabled");
        return RemoteConfigManager.getInstance().getBoolean(key, false);
    }

    /**
     * The key string uses "Shud", so a remote entry must use that exact spelling to match.
     */
    public static boolean shouldReflectColorWithMem(Context context) {
        RemoteConfigKey key = buildConfigParam(context, "ShudReflectColorWithMem");
        return RemoteConfigManager.getInstance().getBoolean(key, true);
    }

    public static boolean shouldReflectColorWithJunk(Context context) {
        RemoteConfigKey key = buildConfigParam(context, "ShudReflectColorWithJunk");
        return RemoteConfigManager.getInstance().getBoolean(key, true);
    }

    /**
     * ThemeColorManager also reads this flag to choose between junk-based and memory-based theme
     * colors.
     */
    public static boolean shouldShowCleanInEntry(Context context) {
        RemoteConfigKey key = buildConfigParam(context, "ShouldShowCleanInEntry");
        return RemoteConfigManager.getInstance().getBoolean(key, false);
    }

    public static long getScanJunkInEntryInterval(Context context) {
        RemoteConfigKey key = buildConfigParam(context, "ScanJunkInEntryInterval");
        // Default 1000 * 60 * 5 = 300000 ms, which is five minutes.
        return RemoteConfigManager.getInstance().getLong(key, 1000 * 60 * 5);
    }

    public static boolean shouldScanFromVsServer(Context context) {
        RemoteConfigKey key = buildConfigParam(context, "ShouldScanFromVSServer");
        return RemoteConfigManager.getInstance().getBoolean(key, true);
    }
    public static boolean shouldScanFromThirdParty(Context context) {
        RemoteConfigKey key = buildConfigParam(context, "ShouldScanFromThirdParty");
        return RemoteConfigManager.getInstance().getBoolean(key, true);
    }


    /**
     * The model is the only element of the name array, and the current country code is attached to
     * every key.
     */
    public static RemoteConfigKey buildConfigParam(Context context, String model) {
        return new RemoteConfigKey("app", new String[]{model},
                CountryCodeProvider.getCountryCode(context));
    }

    public static boolean shouldShowInterstitialAdBeforeTaskResult(Context context) {
        RemoteConfigKey key = buildConfigParam(context, "showInterstitialAdBeforeTaskResult");
        return RemoteConfigManager.getInstance().getBoolean(key, false);
    }

    public static boolean shouldShowPreparingAdForTaskResult(Context context) {
        RemoteConfigKey key = buildConfigParam(context, "shouldShowPreparingAdForTaskResult");
        return RemoteConfigManager.getInstance().getBoolean(key, true);
    }

    /**
     * 通知提醒的间隔
     */
    public static long getNotificationRemindInterval(Context context) {
        RemoteConfigKey key = buildConfigParam(context, "NotificationRemindInterval");
        // Default 2 * 60 * 60 * 1000 = 7200000 ms; the product fits in an int before it is widened
        // to long.
        return RemoteConfigManager.getInstance().getLong(key, 2 * 60 * 60 * 1000);//默认是2小时
    }


    /**
     * 是否支持跨页面的插屏广告运营
     */
    public static boolean shouldSupportCrossActivityInterstitialAdsForPerform(Context context) {
        // Unlike the other names, this one already starts with "app_", and it is still placed
        // under the "app" group.
        RemoteConfigKey key = buildConfigParam(context, "app_SupportCrossActivityInterstitialAdsForPerform");
        return RemoteConfigManager.getInstance().getBoolean(key, true);
    }

}
