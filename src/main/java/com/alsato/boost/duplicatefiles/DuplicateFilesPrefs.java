/*
 * Static helpers over a preference store named duplicate_files that remember one flag: whether the
 * duplicate-files cleaner has been entered, false until markEnteredCleaner sets it.
 */
package com.alsato.boost.duplicatefiles;

import android.content.Context;

import com.welvelix.common.PreferenceStore;

public final class DuplicateFilesPrefs {

    private static final PreferenceStore prefs = new PreferenceStore("duplicate_files");

    public static boolean hasEnteredCleaner(Context context) {
        return prefs.getBoolean(context, "has_entered_duplicate_files_cleaner", false);
    }

    public static void markEnteredCleaner(Context context) {
        prefs.putBoolean(context, "has_entered_duplicate_files_cleaner", true);
    }
}
