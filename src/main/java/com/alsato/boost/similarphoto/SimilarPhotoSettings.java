/*
 * Static getters and setters over the "similar_photo" PreferenceStore for a debug-info flag, which
 * reads false when unset, and the time the recycled photo bin was last cleaned, which uses -1 as
 * the fallback when unset; each setter returns the store's boolean result.
 */
package com.alsato.boost.similarphoto;

import android.content.Context;

import com.welvelix.common.PreferenceStore;

public final class SimilarPhotoSettings {
    private static final PreferenceStore PREFS = new PreferenceStore("similar_photo");

    // Debug
    public static boolean isDebugInfoEnabled(Context context) {
        return PREFS.getBoolean(context, "show_debug_info", false);
    }
    public static boolean setDebugInfoEnabled(Context context, boolean enabled) {
        return PREFS.putBoolean(context, "show_debug_info", enabled);
    }

    // Recycled
    public static long getLastCleanRecycledPhotoBinTime(Context context) {
        return PREFS.getLong(context, "last_clean_recycled_photo_bin_time", -1L);
    }
    public static boolean setLastCleanRecycledPhotoBinTime(Context context, long time) {
        return PREFS.putLong(context, "last_clean_recycled_photo_bin_time", time);
    }
}
