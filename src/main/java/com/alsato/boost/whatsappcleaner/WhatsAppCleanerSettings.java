/*
 * Static accessors over one PreferenceStore named whatsapp_cleaner, storing when recycled files
 * were last cleaned and whether the cleaner screen has been entered.
 */
package com.alsato.boost.whatsappcleaner;

import android.content.Context;

import com.welvelix.common.PreferenceStore;

public final class WhatsAppCleanerSettings {

    private static final PreferenceStore prefs = new PreferenceStore("whatsapp_cleaner");

    public static long getLastCleanRecycledFilesTime(Context context) {
        // Returns -1 until a time has been stored.
        return prefs.getLong(context,"last_clean_recycled_files_time", -1L);
    }

    public static boolean setLastCleanRecycledFilesTime(Context context, long time) {
        return prefs.putLong(context,"last_clean_recycled_files_time", time);
    }

    public static void setHasEnteredWhatsAppCleaner(Context context) {
        prefs.putBoolean(context,"has_entered_whatsapp_cleaner", true);
    }
}
