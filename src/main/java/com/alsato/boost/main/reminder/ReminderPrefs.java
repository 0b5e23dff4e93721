/*
 * Keeps reminder settings and bookkeeping in one PreferenceStore named "notification_reminder",
 * through static get and set pairs keyed by fixed strings. Each getter passes a fallback value to
 * the store, and each setter returns the store's boolean result. A pair's reader and writer must
 * share the same key string, so renaming a key leaves earlier saved values unreachable.
 */
package com.alsato.boost.main.reminder;

import android.content.Context;

import com.welvelix.common.PreferenceStore;

public final class ReminderPrefs {
    private static final PreferenceStore prefs = new PreferenceStore("notification_reminder");

    public static int getJunkCleanReminderFrequency(Context context) {
        // Falls back to 1 until a frequency has been saved.
        return prefs.getInt(context, "frequency_junk_clean_reminder", 1);
    }

    public static boolean setJunkCleanReminderFrequency(Context context, int day) {
        return prefs.putInt(context, "frequency_junk_clean_reminder", day);
    }

    public static boolean isPhoneBoostReminderEnabled(Context context) {
        // Every reminder switch in this class falls back to true, so these reminders count as
        // enabled until a setter stores false.
        return prefs.getBoolean(context, "phone_boost_reminder_enabled",true);
    }

    public static boolean setPhoneBoostReminderEnabled(Context context, boolean enabled) {
        return prefs.putBoolean(context, "phone_boost_reminder_enabled", enabled);
    }

    public static boolean isCpuCoolerReminderEnabled(Context context) {
        return prefs.getBoolean(context, "cpu_cooler_reminder_enabled",true);
    }

    public static boolean setCpuCoolerReminderEnabled(Context context, boolean enabled) {
        return prefs.putBoolean(context, "cpu_cooler_reminder_enabled", enabled);
    }

    public static boolean isBatterySaverReminderEnabled(Context context) {
        return prefs.getBoolean(context, "battery_saver_reminder_enabled",true);
    }

    public static boolean setBatterySaverReminderEnabled(Context context, boolean enabled) {
        return prefs.putBoolean(context, "battery_saver_reminder_enabled", enabled);
    }

    public static boolean isApkInstallReminderEnabled(Context context) {
        return prefs.getBoolean(context, "apk_install_reminder_enabled",true);
    }

    public static boolean setApkInstallReminderEnabled(Context context, boolean enabled) {
        return prefs.putBoolean(context, "apk_install_reminder_enabled", enabled);
    }

    public static boolean isUninstalledAppsEnabled(Context context) {
        return prefs.getBoolean(context, "uninstalled_apps_enabled", true);
    }

    public static boolean setUninstalledAppsEnabled(Context context, boolean enabled) {
        return prefs.putBoolean(context, "uninstalled_apps_enabled", enabled);
    }

    /**
     * The last-remind times fall back to -1, so callers can tell a time that was never recorded
     * from a stored one.
     */
    public static long getLastJunkCleanRemindTime(Context context) {
        return prefs.getLong(context, "last_remind_junk_clean_time",-1);
    }

    public static boolean setLastJunkCleanRemindTime(Context context, long time) {
        return prefs.putLong(context, "last_remind_junk_clean_time", time);
    }

    public static long getLastPhoneBoostRemindTime(Context context) {
        return prefs.getLong(context, "last_remind_phone_boost_time",-1);
    }

    public static boolean setLastPhoneBoostRemindTime(Context context, long time) {
        return prefs.putLong(context, "last_remind_phone_boost_time", time);
    }

    public static long getLastCpuCoolerRemindTime(Context context) {
        return prefs.getLong(context, "last_remind_cpu_cooler_time",-1);
    }

    public static boolean setLastCpuCoolerRemindTime(Context context, long time) {
        return prefs.putLong(context, "last_remind_cpu_cooler_time", time);
    }

    public static long getLastBatterySaverRemindTime(Context context) {
        return prefs.getLong(context, "last_remind_battery_saver_time",-1);
    }

    public static boolean setLastBatterySaverRemindTime(Context context, long time) {
        return prefs.putLong(context, "last_remind_battery_saver_time", time);
    }

    public static long getLastAppLockRemindTime(Context context) {
        return prefs.getLong(context, "last_remind_applock_time",-1);
    }

    public static boolean setLastAppLockRemindTime(Context context, long time) {
        return prefs.putLong(context, "last_remind_applock_time", time);
    }

    /**
     * This is a count read with getLong, and it shares the -1 fallback with the times, so -1 means
     * nothing has been saved yet rather than zero reminders.
     */
    public static long getAppLockRemindTimes(Context context) {
        return prefs.getLong(context, "remind_applock_times",-1);
    }

    public static boolean setAppLockRemindTimes(Context context, long time) {
        return prefs.putLong(context, "remind_applock_times", time);
    }

    /**
     * This general last-remind time is a separate key from the per-feature times above, and
     * writing one never updates the others.
     */
    public static long getLastRemindTime(Context context) {
        return prefs.getLong(context, "last_remind_time",-1);
    }

    public static boolean setLastRemindTime(Context context, long time) {
        return prefs.putLong(context, "last_remind_time", time);
    }

    public static long getLastClipboardRemindTime(Context context) {
        // This getter falls back to 0 instead of -1, so a caller that tests for -1 will not detect
        // an unset clipboard time; 0 is the unset value for this key.
        return prefs.getLong(context, "last_remind_clipboard_time",0);
    }

    public static boolean setLastClipboardRemindTime(Context context, long time) {
        // Stored under its own key, so it does not change what getLastRemindTime returns.
        return prefs.putLong(context, "last_remind_clipboard_time", time);
    }
}
