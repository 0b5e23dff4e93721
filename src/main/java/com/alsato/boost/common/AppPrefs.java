/*
 * Typed getters and setters over one PreferenceStore named "main". Each method is bound to a fixed
 * key and, for reads, to a fixed default that the rest of the app treats as "not set". This class
 * keeps no copy of its own, so every read and write takes a Context and goes to the shared store.
 * A value written by one method is seen by any other method that uses the same key, and several
 * pairs of methods do share a key. Some flags can only be set to true through this class. The
 * trial window read by LicenseController.isLicensedOrInTrial and the channel id read by
 * ChannelHelper are also kept here.
 */
package com.alsato.boost.common;

import android.content.Context;

import com.welvelix.common.PreferenceStore;
import com.alsato.boost.common.config.CountryCodeProvider;

/**
 * A utility class to operate the "main" preference store holding the whole app's preferences.
 */
public final class AppPrefs {

    /**
     * The single store behind every method below; all keys share the "main" namespace, so a key
     * string reused by two methods refers to one value.
     */
    private static final PreferenceStore PREFS = new PreferenceStore("main");

    /**
     * Returns 0 until setInstallTime has stored a value, so 0 also means the install time is
     * unknown.
     */
    public static long getInstallTime(Context context) {
        return PREFS.getLong(context, "install_time", 0);
    }

    public static boolean setInstallTime(Context context, long installTime) {
        return PREFS.putLong(context, "install_time", installTime);
    }

    /**
     * True while "version_code" still holds the default 0 (or a negative value), that is, before
     * setDefaultVersionCode or any other write to that key has run.
     */
    public static boolean isNewInstall(Context context) {
        return getVersionCode(context) <= 0;
    }

    /**
     * Get the stored version code, 0 if none is stored.
     */
    public static int getVersionCode(Context context) {
        return PREFS.getInt(context, "version_code", 0);
    }

    /**
     * Stores the fixed version code 222.
     */
    public static boolean setDefaultVersionCode(Context context) {
        return PREFS.putInt(context, "version_code", 222);
    }

    /**
     * Kept under a separate key from "version_code", so writing it does not change isNewInstall.
     */
    public static boolean setFreshInstallVersionCode(Context context, int version_code) {
        return PREFS.putInt(context, "fresh_install_version_code", version_code);
    }

    public static int getFreshInstallVersionCode(Context context) {
        return PREFS.getInt(context, "fresh_install_version_code", 0);
    }

    /**
     * Returns -1 when nothing is stored, which lets callers tell an unset value from a stored
     * random number.
     */
    public static int getUserRandomNumber(Context context) {
        return PREFS.getInt(context, "user_random_number", -1);
    }

    public static boolean setUserRandomNumber(Context context, int randomNumber) {
        return PREFS.putInt(context, "user_random_number", randomNumber);
    }

    /**
     * Stored under its own key, separate from both "version_code" and
     * "fresh_install_version_code".
     */
    public static boolean setLastVersionCode(Context context, int versionCode) {
        return PREFS.putInt(context, "last_version_code", versionCode);
    }

    /**
     * Returns 0 until setLaunchTimes stores a count; the setter replaces the count outright, so
     * any increment is computed by the caller from this value.
     */
    public static int getLaunchTimes(Context context) {
        return PREFS.getInt(context, "launch_times", 0);
    }

    public static boolean setLaunchTimes(Context context, int times) {
        return PREFS.putInt(context, "launch_times", times);
    }

    /**
     * Reads the same "debug_enabled" key as isDebugModeOn, so the two getters always agree and
     * either setter changes both.
     */
    public static boolean isDebugEnabled(Context context) {
        return PREFS.getBoolean(context, "debug_enabled", false);
    }

    public static boolean setDebugEnabled(Context context, boolean enabled) {
        return PREFS.putBoolean(context, "debug_enabled", enabled);
    }

    /**
     * Same key and same false default as isDebugEnabled.
     */
    public static boolean isDebugModeOn(Context context) {
        return PREFS.getBoolean(context, "debug_enabled", false);
    }

    public static boolean setDebugModeOn(Context context, boolean on) {
        return PREFS.putBoolean(context, "debug_enabled", on);
    }

    /**
     * setRateNeverShow and setRateNeverShowed both write true to "rate_never_show", and
     * isRateNeverShow and isRateNeverShowed both read it with default false; none of the four
     * methods can set it back to false.
     */
    public static boolean setRateNeverShow(Context context) {
        return PREFS.putBoolean(context, "rate_never_show", true);
    }

    public static boolean isRateNeverShowed(Context context) {
        return PREFS.getBoolean(context, "rate_never_show", false);
    }

    public static boolean isRateNeverShow(Context context) {
        return PREFS.getBoolean(context, "rate_never_show", false);
    }

    public static boolean setRateNeverShowed(Context context) {
        return PREFS.putBoolean(context, "rate_never_show", true);
    }

    /**
     * 获取温度单位, 美国默认为 2, 其他地区默认为 1
     */
    public static int getTemperatureUnit(Context context) {
        String countryCode = CountryCodeProvider.getCountryCode(context);
        int defaultUnit;
        // global by default
        defaultUnit = 1;
        // The match ignores case, so "us" or "Us" also selects unit 2.
        if (countryCode.equalsIgnoreCase("US")) {
            defaultUnit = 2;
        }
        // The country-based default applies only while nothing is stored; once setTemperatureUnit
        // saves a value, that value is returned in every region.
        return PREFS.getInt(context, "temperature_unit", defaultUnit);
    }

    /**
     * 设置温度的单位
     */
    public static boolean setTemperatureUnit(Context context, int value) {
        return PREFS.putInt(context, "temperature_unit", value);
    }

    /**
     * A running total kept as a long, starting at 0 and set back to 0 by resetSavedSpaceSum.
     */
    public static long getSavedSpaceSum(Context context) {
        return PREFS.getLong(context, "saved_space_sum", 0);
    }

    /**
     * Read-then-write of the total: for example, a stored 1000 plus space 250 stores 1250. A
     * negative space lowers the total.
     */
    public static boolean addSavedSpace(Context context, long space) {
        long savedSpaceSum = getSavedSpaceSum(context);
        return PREFS.putLong(context, "saved_space_sum", savedSpaceSum + space);
    }

    public static boolean resetSavedSpaceSum(Context context) {
        return PREFS.putLong(context, "saved_space_sum", 0);
    }

    /**
     * Returns null when no fake region has been stored.
     */
    public static String getFakeRegion(Context context) {
        return PREFS.getString(context, "fake_region", null);
    }

    public static boolean setFakeRegion(Context context, String regionCode) {
        return PREFS.putString(context, "fake_region", regionCode);
    }

    /**
     * The default 0 equals the channelId of ChannelHelper.Channel.Global, so an unset value loads
     * as Global.
     */
    public static int getChannelId(Context context) {
        return PREFS.getInt(context, "channel_id", 0);
    }

    public static boolean setChannelId(Context context, int channelId) {
        return PREFS.putInt(context, "channel_id", channelId);
    }

    /**
     * The name is written under its own key; this call leaves the id under "channel_id" unchanged.
     */
    public static boolean setChannelName(Context context, String channelName) {
        return PREFS.putString(context, "channel_name", channelName);
    }

    /**
     * Returns null when no promotion source has been saved.
     */
    public static String getPromotionSource(Context context) {
        return PREFS.getString(context, "promotion_source", null);
    }

    /**
     * Unlike most setters here, this one discards the result of the write.
     */
    public static void setPromotionSource(Context context, String from) {
        PREFS.putString(context, "promotion_source", from);
    }

    /**
     * Defaults to false in isAlwaysShowAds until this setter writes a value.
     */
    public static boolean setAlwaysShowAds(Context context, boolean isOn) {
        return PREFS.putBoolean(context, "always_show_ads", isOn);
    }

    public static boolean isAlwaysShowAds(Context context) {
        return PREFS.getBoolean(context, "always_show_ads", false);
    }

    /**
     * 获取本地保存的展示广告时是否显示Toast
     */
    public static boolean isShowToastWhenShowAd(Context context) {
        return PREFS.getBoolean(context, "show_toast_when_show_ad", false);
    }

    /**
     * The result of the write is discarded, as in setPromotionSource.
     */
    public static void setShowToastWhenShowAd(Context context, boolean isOn) {
        PREFS.putBoolean(context, "show_toast_when_show_ad", isOn);
    }

    /**
     * Determine whether the developer door is opened
     */
    public static boolean isDeveloperDoorOpened(Context context) {
        return PREFS.getBoolean(context, "developer_door_opened", false);
    }

    /**
     * One-way: nothing in this class writes false to "developer_door_opened".
     */
    public static void openDeveloperDoor(Context context) {
        PREFS.putBoolean(context, "developer_door_opened", true);
    }

    /**
     * Defaults to false; setUseStagingServer also discards the write result.
     */
    public static boolean isUseStagingServer(Context context) {
        return PREFS.getBoolean(context, "use_staging_server", false);
    }

    public static void setUseStagingServer(Context context, boolean useStagingServer) {
        PREFS.putBoolean(context, "use_staging_server", useStagingServer);
    }

    /**
     * Writes false, which clears the charge-monitor prompt flag.
     */
    public static boolean clearShownEnablePromptForChargeMonitor(Context context) {
        return PREFS.putBoolean(context, "has_shown_enable_prompt_for_charge_monitor", false);
    }

    /**
     * Unlike the applock setter, this one takes the value, so the auto-boost prompt flag can be
     * cleared as well as set.
     */
    public static boolean setShownEnablePromptForAutoBoost(Context context, boolean shown) {
        return PREFS.putBoolean(context, "has_shown_enable_prompt_for_auto_boost", shown);
    }

    public static boolean hasShownEnablePromptForAutoBoost(Context context) {
        return PREFS.getBoolean(context, "has_shown_enable_prompt_for_auto_boost", false);
    }

    public static boolean setShownEnablePromptForApplock(Context context) {
        return PREFS.putBoolean(context, "has_shown_enable_prompt_for_applock", true);
    }

    public static boolean hasShownEnablePromptForApplock(Context context) {
        return PREFS.getBoolean(context, "has_shown_enable_prompt_for_applock", false);
    }

    public static boolean isAlwaysOptimizeEnabled(Context context) {
        return PREFS.getBoolean(context, "always_optimize_enabled", false);
    }

    public static boolean setAlwaysOptimizeEnabled(Context context, boolean enable) {
        return PREFS.putBoolean(context, "always_optimize_enabled", enable);
    }

    /**
     * Returns 0 until a count is stored; setTaskResultShowTimes discards the write result.
     */
    public static int getTaskResultShowTimes(Context context) {
        return PREFS.getInt(context, "task_result_show_times", 0);
    }

    public static void setTaskResultShowTimes(Context context, int times) {
        PREFS.putInt(context, "task_result_show_times", times);
    }

    /**
     * Stored as a long; returns 0 when no count has been saved for the rate dialog.
     */
    public static long getOperationCountWhenShowRateDialog(Context context) {
        return PREFS.getLong(context, "operation_count_when_show_rate_dialog", 0L);
    }

    public static boolean setOperationCountWhenShowRateDialog(Context context, long count) {
        return PREFS.putLong(context, "operation_count_when_show_rate_dialog", count);
    }

    /**
     * Returns -1 when no scan time has been recorded; "last_clean_package_to_name_db_time" uses
     * the same -1 convention.
     */
    public static long getLastScanAppNameTime(Context context) {
        return PREFS.getLong(context, "last_scan_app_name_time", -1);
    }

    public static boolean setLastScanAppNameTime(Context context, long time) {
        return PREFS.putLong(context, "last_scan_app_name_time", time);
    }

    /**
     * One-way flag: setHasTriedToAddShortcut only ever writes true.
     */
    public static boolean hasTriedToAddShortcut(Context context) {
        return PREFS.getBoolean(context, "has_tried_to_add_shortcut", false);
    }

    public static boolean setHasTriedToAddShortcut(Context context) {
        return PREFS.putBoolean(context, "has_tried_to_add_shortcut", true);
    }

    public static boolean isAlwaysAddShortcutEnabled(Context context) {
        return PREFS.getBoolean(context, "always_add_shortcut_enabled", false);
    }

    public static boolean setAlwaysAddShortcutEnabled(Context context, boolean enable) {
        return PREFS.putBoolean(context, "always_add_shortcut_enabled", enable);
    }

    public static long getLastCleanPackageToNameDbTime(Context context) {
        return PREFS.getLong(context, "last_clean_package_to_name_db_time", -1);
    }

    public static boolean setLastCleanPackageToNameDbTime(Context context, long time) {
        return PREFS.putLong(context, "last_clean_package_to_name_db_time", time);
    }

    /**
     * One-way flag: setTrackedDInfo writes true, and nothing here writes false.
     */
    public static boolean hasTrackedDInfo(Context context) {
        return PREFS.getBoolean(context, "has_tracked_d_info", false);
    }

    public static boolean setTrackedDInfo(Context context) {
        return PREFS.putBoolean(context, "has_tracked_d_info", true);
    }

    /**
     * Returns null when no language has been stored.
     */
    public static String getLanguage(Context context) {
        return PREFS.getString(context, "language", null);
    }

    public static boolean setLanguage(Context context, String language) {
        return PREFS.putString(context, "language", language);
    }

    public static long getOperationCountWhenShowShare(Context context) {
        return PREFS.getLong(context, "operation_count_when_show_share", 0L);
    }

    public static boolean setOperationCountWhenShowShare(Context context, long count) {
        return PREFS.putLong(context, "operation_count_when_show_share", count);
    }

    /**
     * Defaults to true, so the check applies until something writes false to this key.
     */
    public static boolean shouldCheckToShowIndicatorForNewGames(Context context) {
        return PREFS.getBoolean(context, "should_check_to_show_indicator_for_new_games", true);
    }

    public static boolean setLastTimeShowExitReminder(Context context, long time) {
        return PREFS.putLong(context, "last_time_show_exit_reminder", time);
    }

    public static boolean setShouldCareTimeToShowExitReminder(Context context, boolean shouldCare) {
        return PREFS.putBoolean(context, "should_care_time_to_show_exit_reminder", shouldCare);
    }

    /**
     * One-way flag that only setSentIsPhoneEvent sets.
     */
    public static boolean hasSentIsPhoneEvent(Context context) {
        return PREFS.getBoolean(context, "has_sent_is_phone_event", false);
    }

    public static boolean setSentIsPhoneEvent(Context context) {
        return PREFS.putBoolean(context, "has_sent_is_phone_event", true);
    }


    /**
     * Defaults to true until clearShouldShowSuggestRemoveAds writes false.
     */
    public static boolean shouldShowSuggestRemoveAds(Context context) {
        return PREFS.getBoolean(context, "should_show_suggest_remove_ads", true);
    }

    public static boolean clearShouldShowSuggestRemoveAds(Context context) {
        return PREFS.putBoolean(context, "should_show_suggest_remove_ads", false);
    }

    public static boolean setShownCallAssistantDialog(Context context) {
        return PREFS.putBoolean(context, "has_shown_call_assistant_dialog", true);
    }

    /**
     * Counts are stored as int and replaced outright by their setters, so callers compute the new
     * value themselves.
     */
    public static int getAdShownEventCount(Context context) {
        return PREFS.getInt(context, "ad_shown_event_count", 0);
    }

    public static boolean setAdShownEventCount(Context context, int count) {
        return PREFS.putInt(context, "ad_shown_event_count", count);
    }

    public static int getAdClickedEventCount(Context context) {
        return PREFS.getInt(context, "ad_clicked_event_count", 0);
    }

    public static boolean setAdClickedEventCount(Context context, int count) {
        return PREFS.putInt(context, "ad_clicked_event_count", count);
    }

    /**
     * Return true by default.
     */
    public static boolean isCollectUserDataAllowed(Context context) {
        return PREFS.getBoolean(context, "is_collect_user_data_allowed", true);
    }

    public static boolean setCollectUserDataAllowed(Context context, boolean isAllowed) {
        return PREFS.putBoolean(context, "is_collect_user_data_allowed", isAllowed);
    }

    /**
     * Returns 0 when no Christmas sale year is stored; the spring festival sale uses its own key
     * with the same default.
     */
    public static int getShowChristmasSaleYear(Context context) {
        return PREFS.getInt(context, "show_christmas_sale_year", 0);
    }

    public static boolean setShowChristmasSaleYear(Context context, int year) {
        return PREFS.putInt(context, "show_christmas_sale_year", year);
    }

    public static int getShowSpringFestivalSaleYear(Context context) {
        return PREFS.getInt(context, "show_spring_festival_sale_year", 0);
    }

    public static boolean setShowSpringFestivalSaleYear(Context context, int year) {
        return PREFS.putInt(context, "show_spring_festival_sale_year", year);
    }

    /**
     * Returns 0 when no close time has been stored.
     */
    public static long getClosePremiumBannerTime(Context context) {
        return PREFS.getLong(context, "close_premium_banner_time", 0);
    }

    public static boolean setClosePremiumBannerTime(Context context, long time) {
        return PREFS.putLong(context, "close_premium_banner_time", time);
    }

    /**
     * Defaults to false, and setAgreementAgreed only writes true.
     */
    public static boolean isAgreementAgreed(Context context) {
        return PREFS.getBoolean(context, "is_agreement_agreed", false);
    }

    public static boolean setAgreementAgreed(Context context) {
        return PREFS.putBoolean(context, "is_agreement_agreed", true);
    }

    /**
     * Start and end of the window that LicenseController.isLicensedOrInTrial checks, with 0 for
     * both meaning no window. That method resets both to 0 once the end is non-zero and the
     * current time falls outside the window.
     */
    public static long getRpStartTime(Context context) {
        return PREFS.getLong(context, "rp_start_time", 0);
    }

    public static boolean setRpStartTime(Context context, long time) {
        return PREFS.putLong(context, "rp_start_time", time);
    }

    public static long getRpEndTime(Context context) {
        return PREFS.getLong(context, "rp_end_time", 0);
    }

    public static boolean setRpEndTime(Context context, long time) {
        return PREFS.putLong(context, "rp_end_time", time);
    }

    /**
     * Returns -1 when nothing is stored.
     */
    public static int getFakeBatteryPercent(Context context) {
        return PREFS.getInt(context, "fake_battery_percent", -1);
    }
}
