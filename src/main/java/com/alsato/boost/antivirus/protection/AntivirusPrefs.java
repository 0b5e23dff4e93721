/*
 * Wraps a PreferenceStore named "antivirus" with typed getters and setters for four antivirus
 * settings: whether realtime monitoring is on, when threats were last cleaned, how many upgraded
 * apps are still unscanned, and whether the user has entered the antivirus feature. Each getter
 * supplies its own default for a missing key. Setters other than setRealtimeMonitorEnabled return
 * the store's boolean result.
 */
package com.alsato.boost.antivirus.protection;

import android.content.Context;

import com.welvelix.common.PreferenceStore;

public final class AntivirusPrefs {

    /**
     * One store, shared by every static method here.
     */
    private static final PreferenceStore sPreferenceStore = new PreferenceStore("antivirus");

    public static boolean isRealtimeMonitorEnabled(Context context) {
        // Defaults to true, so monitoring is on until it is explicitly turned off.
        return sPreferenceStore.getBoolean(context, "is_realtime_monitor_enabled", true);
    }

    public static void setRealtimeMonitorEnabled(Context context, boolean enabled) {
        sPreferenceStore.putBoolean(context, "is_realtime_monitor_enabled", enabled);
    }

    public static long getLastCleanThreatsTime(Context context) {
        // Returns 0 when no clean time has been stored.
        return sPreferenceStore.getLong(context, "last_clean_threats_time", 0);
    }

    public static boolean setLastCleanThreatsTime(Context context, long timestamp) {
        return sPreferenceStore.putLong(context, "last_clean_threats_time", timestamp);
    }

    public static int getUpgradedNonScannedAppsCount(Context context) {
        // RealtimeScanListener raises this count by one for each replaced app. Starts at 0.
        return sPreferenceStore.getInt(context, "upgraded_non_scanned_apps_count", 0);
    }

    public static boolean setUpgradedNonScannedAppsCount(Context context, int count) {
        return sPreferenceStore.putInt(context, "upgraded_non_scanned_apps_count", count);
    }

    public static boolean hasEnteredAntivirus(Context context) {
        return sPreferenceStore.getBoolean(context, "has_entered_antivirus", false);
    }

    /**
     * A one-way flag: nothing here sets it back to false.
     */
    public static boolean markEnteredAntivirus(Context context) {
        return sPreferenceStore.putBoolean(context, "has_entered_antivirus", true);
    }
}
