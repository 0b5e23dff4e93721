package com.alsato.boost.bigfiles;

import android.content.Context;

import com.welvelix.common.PreferenceStore;

public final class BigFilesSettings {
    /**
     * Every flag of this class is stored under the "big_files" preference store.
     */
    private static final PreferenceStore prefs = new PreferenceStore("big_files");

    /**
     * 标记进入过大文件清理界面
     * Mark that big files cleanup has been entered
     */
    public static void markBigFilesEntered(Context context) {
        // Only ever set to true here; nothing in this class clears it.
        prefs.putBoolean(context, "has_entered_big_files", true);
    }
}
