/*
 * Static accessors over the "battery_saver" preference store for three things: the
 * hide-floating-window flag, the last time battery saver was entered, and a random seed together
 * with the time it was last set.
 */
package com.alsato.boost.batterysaver.engine;

import android.content.Context;

import com.welvelix.common.PreferenceStore;

public final class BatterySaverSettings {
    private static final PreferenceStore preferences = new PreferenceStore("battery_saver");

    public static boolean isHideFloatingWindowEnabled(Context context) {
        return preferences.getBoolean(context, "hide_floating_window_enabled", false);
    }

    public static void setHideFloatingWindowEnabled(Context context, boolean enabled) {
        preferences.putBoolean(context, "hide_floating_window_enabled", enabled);
    }

    public static long getLastTimeEnterBatterySaver(Context context) {
        // Returns -1 when no time has been stored.
        return preferences.getLong(context, "last_time_enter_battery_saver", -1L);
    }

    public static void setLastTimeEnterBatterySaver(Context context, long time) {
        preferences.putLong(context, "last_time_enter_battery_saver", time);
    }

    public static long getLastTimeSetRandomSeed(Context context) {
        // Defaults to 0, so a daily-elapsed check against it passes on first use.
        return preferences.getLong(context, "last_time_set_random_seed", 0L);
    }

    public static void setLastTimeSetRandomSeed(Context context) {
        preferences.putLong(context, "last_time_set_random_seed", System.currentTimeMillis());
    }

    public static long getRandomSeed(Context context) {
        return preferences.getLong(context, "random_seed", 0L);
    }

    public static void setRandomSeed(Context context) {
        // The seed is simply the current wall-clock time in milliseconds.
        preferences.putLong(context, "random_seed", System.currentTimeMillis());
    }

}
