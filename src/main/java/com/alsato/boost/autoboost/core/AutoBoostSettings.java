/*
 * Static getters and setters over one preference store named auto_boost. It holds the on/off
 * switch, the suggestion interval, an optional debug override of that interval, and the time of
 * the last suggestion.
 */
package com.alsato.boost.autoboost.core;

import android.content.Context;

import com.welvelix.common.PreferenceStore;

public final class AutoBoostSettings {
    private static final PreferenceStore prefs = new PreferenceStore("auto_boost");

    public static long getAutoBoostInterval(Context context) {
        // 30 * 60 * 1000 ms = 1,800,000 ms, which is 30 minutes.
        return prefs.getLong(context, "auto_boost_interval", 30 * 60 * 1000L);
    }

    public static void setAutoBoostInterval(Context context, long autoBoostInterval) {
        prefs.putLong(context, "auto_boost_interval", autoBoostInterval);
    }

    public static long getDebugAutoBoostInterval(Context context) {
        // -1 means no override; AutoBoostManager treats any value of 0 or less as unset.
        return prefs.getLong(context, "debug_auto_boost_interval", -1);
    }

    public static void setDebugAutoBoostInterval(Context context, long debugAutoBoostInterval) {
        prefs.putLong(context, "debug_auto_boost_interval", debugAutoBoostInterval);
    }

    public static long getLastOpenAutoBoostTime(Context context) {
        // 0 until the first suggestion is stamped, so the interval check passes at once.
        return prefs.getLong(context, "last_open_auto_boost_time", 0);
    }

    public static void setLastOpenAutoBoostTime(Context context, long lastAutoBoostTime) {
        prefs.putLong(context, "last_open_auto_boost_time", lastAutoBoostTime);
    }

    public static boolean isAutoBoostEnabled(Context context) {
        // Off until setAutoBoostEnabled(true) is called, for example through
        // AutoBoostManager.enableAutoBoost.
        return prefs.getBoolean(context, "auto_boost_enable", false);
    }

    public static void setAutoBoostEnabled(Context context, boolean autoBoostEnable) {
        prefs.putBoolean(context, "auto_boost_enable", autoBoostEnable);
    }
}
