/*
 * Reads and writes the CPU cooler's timestamps and last cool-down temperature in the "cpu_cooler"
 * preference store. Times read back as 0 when never saved, so the presenter's three-minute check
 * treats a first run as due.
 */
package com.alsato.boost.cpucooler;

import android.content.Context;
import android.content.SharedPreferences;

import com.welvelix.common.PreferenceStore;

public final class CpuCoolerPrefs {
    private static final PreferenceStore prefs = new PreferenceStore("cpu_cooler");

    public static long getLastCoolDownTime(Context context) {
        return prefs.getLong(context, "last_cpu_cool_down_time", 0L);
    }

    public static boolean setLastCoolDownTime(Context context, long time) {
        return prefs.putLong(context, "last_cpu_cool_down_time", time);
    }

    /**
     * The float goes through the raw editor with a synchronous commit. checkProcess runs before
     * the editor is fetched, and the method returns false when no editor is available.
     */
    public static boolean setLastCoolDownTemperature(Context context, float temperature) {
        prefs.checkProcess(context);
        SharedPreferences.Editor prefsEditor = prefs.getEditor(context);
        if (prefsEditor == null) {
            return false;
        }

        prefsEditor.putFloat("last_cpu_cool_down_temp_c", temperature);
        return prefsEditor.commit();
    }

    public static long getLastEnterCpuCoolerTime(Context context) {
        return prefs.getLong(context, "last_enter_cpu_cooler_time", 0L);
    }

    public static boolean setLastEnterCpuCoolerTime(Context context, long time) {
        return prefs.putLong(context, "last_enter_cpu_cooler_time", time);
    }
}
