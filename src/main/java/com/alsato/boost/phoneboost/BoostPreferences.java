/*
 * Stores the time and the memory amount of the last phone boost as longs in a PreferenceStore
 * named "phone_boost". Getters return 0 when nothing was saved; setters pass back the boolean from
 * putLong.
 */
package com.alsato.boost.phoneboost;

import android.content.Context;

import com.welvelix.common.PreferenceStore;

public final class BoostPreferences {

    private static final String LAST_PHONE_BOOST_TIME = "last_phone_boost_time";
    private static final String LAST_PHONE_BOOST_MEM = "last_phone_boost_mem";

    /**
     * One store shared by all the static accessors.
     */
    private static final PreferenceStore prefs = new PreferenceStore("phone_boost");

    public static long getLastBoostTime(Context context) {
        return prefs.getLong(context, LAST_PHONE_BOOST_TIME, 0L);
    }

    public static boolean setLastBoostTime(Context context, long time) {
        return prefs.putLong(context, LAST_PHONE_BOOST_TIME, time);
    }

    /**
     * Get the last boost memory.
     */
    public static long getLastBoostMemory(Context context) {
        return prefs.getLong(context, LAST_PHONE_BOOST_MEM, 0L);
    }

    public static boolean setLastBoostMemory(Context context, long size) {
        return prefs.putLong(context, LAST_PHONE_BOOST_MEM, size);
    }

}
