/*
 * Static accessors for the notification-clean settings, all stored in one PreferenceStore named
 * "notification_clean". Each setter returns the boolean result of its put call. Each getter
 * supplies a default that is used when nothing is stored.
 */
package com.alsato.boost.notificationclean.a;

import android.content.Context;

import com.welvelix.common.PreferenceStore;

public final class NotificationPrefs {
    /**
     * Every key below lives together under this single store name.
     */
    private static final PreferenceStore prefs = new PreferenceStore("notification_clean");

    public static boolean setNotificationCleanEnabled(Context context, boolean enabled) {
        return prefs.putBoolean(context, "notification_clean_enabled", enabled);
    }

    public static boolean isNotificationCleanEnabled(Context context) {
        // Defaults to false, so the feature stays off until enableNotificationClean writes true.
        return prefs.getBoolean(context, "notification_clean_enabled", false);
    }

    public static boolean setShouldJumpNotificationList(Context context, boolean enabled) {
        return prefs.putBoolean(context, "should_jump_notification_list", enabled);
    }

    public static boolean isShouldJumpNotificationList(Context context) {
        return prefs.getBoolean(context, "should_jump_notification_list", false);
    }

    public static boolean setShouldAutoGuideNotificationClean(Context context, boolean enabled) {
        return prefs.putBoolean(context, "should_auto_guide_notification_clean", enabled);
    }

    public static boolean isShouldAutoGuideNotificationClean(Context context) {
        // Unlike the other flags, this one defaults to true, so the auto guide stays on until it
        // is turned off.
        return prefs.getBoolean(context, "should_auto_guide_notification_clean", true);
    }

    public static boolean setShowOpenSuccessInList(Context context, boolean value) {
        return prefs.putBoolean(context, "show_open_success_in_list", value);
    }

    public static boolean isShowOpenSuccessInList(Context context) {
        return prefs.getBoolean(context, "show_open_success_in_list", false);
    }

    public static boolean setInfoOpenSuccessHash(Context context, String value) {
        return prefs.putString(context, "info_open_success_hash", value);
    }

    public static String getInfoOpenSuccessHash(Context context) {
        // Returns the empty string when no hash has been saved.
        return prefs.getString(context, "info_open_success_hash", "");
    }

    public static boolean setNcDebugEnabled(Context context, boolean enabled) {
        return prefs.putBoolean(context,"nc_debug_enabled", enabled);
    }

    public static boolean isNcDebugEnabled(Context context) {
        // Defaults to false, so debug behaviour needs an explicit opt-in.
        return prefs.getBoolean(context, "nc_debug_enabled", false);
    }

    public static long getLastSyncNcConfigTime(Context context) {
        // Returns -1 when no sync time has been saved.
        return prefs.getLong(context, "last_sync_nc_config_time", -1L);
    }

    public static boolean setLastSyncNcConfigTime(Context context, long time) {
        return prefs.putLong(context, "last_sync_nc_config_time", time);
    }
}
