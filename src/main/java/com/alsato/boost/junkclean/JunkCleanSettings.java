/*
 * Static getters and setters for junk-clean timestamps, sizes, flags and intervals, each bound to
 * one fixed key in a single PreferenceStore. Setters return the boolean from the store's put call,
 * and getters fall back to a default when the key is absent. Each key string is written out in
 * both its getter and its setter, so renaming one side alone splits the value across two keys.
 */
package com.alsato.boost.junkclean;

import android.content.Context;

import com.welvelix.common.PreferenceStore;

/**
 * 所有 JunkCleanSettings 都存在 junk_clean 中。
 */
public final class JunkCleanSettings {

    /**
     * Shared by every method; being static, all callers read and write the same named store.
     */
    private static final PreferenceStore store = new PreferenceStore("junk_clean");

    public static boolean setCleanSystemCacheTime(Context context, long time) {
        return store.putLong(context, "clean_internal_system_cache_time", time);
    }

    public static long getCleanSystemCacheTime(Context context) {
        return store.getLong(context, "clean_internal_system_cache_time", 0L);
    }

    public static boolean setLastShowDeleteResidualFilesDialogTime(Context context, long time) {
        return store.putLong(context, "last_show_delete_residual_files_dialog_time", time);
    }

    public static long getLastShowDeleteResidualFilesDialogTime(Context context) {
        // Defaults to -1 rather than 0 so a caller can tell the dialog was never shown;
        // AppInstallHandler treats a negative value as "show now".
        return store.getLong(context, "last_show_delete_residual_files_dialog_time", -1L);
    }

    public static long getLastCleanJunkTime(Context context) {
        return store.getLong(context, "last_clean_junk_time", 0L);
    }

    public static boolean setLastCleanJunkTime(Context context, long time) {
        return store.putLong(context, "last_clean_junk_time", time);
    }

    public static long getLastCleanResidualJunkTime(Context context) {
        return store.getLong(context, "last_clean_f_residual_junk_time", 0L);
    }

    public static boolean setLastCleanResidualJunkTime(Context context, long time) {
        return store.putLong(context, "last_clean_f_residual_junk_time", time);
    }

    public static boolean isShowJunkPathsEnabled(Context context) {
        return store.getBoolean(context, "show_junk_paths_enabled", false);
    }

    public static boolean setShowJunkPathsEnabled(Context context, boolean enabled) {
        return store.putBoolean(context, "show_junk_paths_enabled", enabled);
    }

    public static boolean setRemindCleanJunkEnabled(Context context, boolean enabled) {
        return store.putBoolean(context, "is_remind_clean_junk_enabled", enabled);
    }

    public static boolean setRemindCleanJunkSizeIndex(Context context, int index) {
        return store.putInt(context, "remind_clean_junk_size_index", index);
    }

    /**
     * Size uses the same 0 default as most time keys, so a size that was never saved reads as
     * zero.
     */
    public static long getLastCleanJunkSize(Context context) {
        return store.getLong(context, "last_clean_junk_size", 0L);
    }

    public static boolean setLastCleanJunkSize(Context context, long size) {
        return store.putLong(context, "last_clean_junk_size", size);
    }

    /**
     * Default is 1000 * 60 * 60 * 24 = 86,400,000 ms, one day, when no interval has been saved.
     */
    public static long getRemindJunkInterval(Context context) {
        return store.getLong(context, "remind_junk_interval", 1000L * 60 * 60 * 24);
    }

    public static long getDebugRemindJunkCleanInterval(Context context) {
        return store.getLong(context, "debug_remind_junk_clean_interval", 0L);
    }

    public static boolean setDebugRemindJunkCleanInterval(Context context, long value) {
        return store.putLong(context, "debug_remind_junk_clean_interval", value);
    }
}
