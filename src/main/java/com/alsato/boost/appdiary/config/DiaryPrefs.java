package com.alsato.boost.appdiary.config;

import android.content.Context;

import com.welvelix.common.PreferenceStore;

/**
 * Shared preference for app diary.
 */
public final class DiaryPrefs {
    /**
     * Every key below lives in this one "app_diary" store. Renaming the store or a key leaves
     * values already saved unreachable.
     */
    private static final PreferenceStore prefs = new PreferenceStore("app_diary");

    /**
     * Set/get if daily report enabled.
     */
    public static boolean isDailyReportEnabled(Context context) {
        return prefs.getBoolean(context,"daily_report_enabled", false);
    }

    public static boolean setDailyReportEnabled(Context context, boolean enabled) {
        return prefs.putBoolean(context,"daily_report_enabled", enabled);
    }

    /**
     * Set/get day of year when report is shown previously.
     * Return -1, if report hasn't been shown.
     */
    public static int getLastReportDayOfYear(Context context) {
        // The -1 default can never equal a real day of year, so any stored day counts as a change
        // until one is saved.
        return prefs.getInt(context, "last_report_day_of_year", -1);
    }

    public static boolean setLastReportDayOfYear(Context context, int dayOfYear) {
        return prefs.putInt(context, "last_report_day_of_year", dayOfYear);
    }

    /**
     * Set/get time of day of the daily report notification.
     */
    public static String getDailyReportTime(Context context) {
        // This default is used until a time is saved. The stored string is returned as given, with
        // no format check here.
        return prefs.getString(context, "daily_report_time", "20:00");
    }

    public static boolean setDailyReportTime(Context context, String time) {
        return prefs.putString(context, "daily_report_time", time);
    }

    /**
     * Marks that the user has entered the app diary feature.
     */
    public static boolean hasEnteredAppDiary(Context context) {
        // This always writes true and returns the store's put result. It does not read the current
        // flag.
        return prefs.putBoolean(context,"has_entered_app_diary", true);
    }
}
