/*
 * Keeps the empty-folder cleaner's settings and SD-card access state in one preference store named
 * "empty_folder". Each key is read through a static getter with its own default, and most setters
 * return the store's put result.
 */
package com.alsato.boost.emptyfolder;

import android.content.Context;
import android.net.Uri;

import com.welvelix.common.PreferenceStore;

public final class EmptyFolderPrefs {

    private static final PreferenceStore PREFS = new PreferenceStore("empty_folder");

    public static boolean hasEnteredEmptyFolderCleaner(Context context) {
        // Defaults to false until setEnteredEmptyFolderCleaner stores true; this class offers no
        // way to set it back to false.
        return PREFS.getBoolean(context, "has_entered_empty_folder_cleaner", false);
    }

    public static void setEnteredEmptyFolderCleaner(Context context) {
        PREFS.putBoolean(context, "has_entered_empty_folder_cleaner", true);
    }

    public static boolean needScanAndroidFolder(Context context) {
        // Defaults to true, so the Android folder is scanned until this is switched off;
        // needScanSdFolder defaults to false instead.
        return PREFS.getBoolean(context, "need_to_scan_android_folder", true);
    }

    public static boolean setNeedScanAndroidFolder(Context context, boolean value) {
        return PREFS.putBoolean(context, "need_to_scan_android_folder", value);
    }

    public static boolean needScanSdFolder(Context context) {
        return PREFS.getBoolean(context, "need_to_scan_sd_folder", false);
    }

    public static boolean setNeedScanSdFolder(Context context, boolean value) {
        return PREFS.putBoolean(context, "need_to_scan_sd_folder", value);
    }

    public static String getSdcardPermissionGuideVideoUrl(Context context) {
        return PREFS.getString(context, "sdcard_permission_guide_video_url", null);
    }

    public static int getRequestSdcardPermissionTimes(Context context) {
        return PREFS.getInt(context, "request_sdcard_permission_times", 0);
    }

    public static boolean setRequestSdcardPermissionTimes(Context context, int times) {
        return PREFS.putInt(context, "request_sdcard_permission_times", times);
    }

    public static boolean setSdcardTopTreeUri(Context context, Uri uri) {
        // A null URI is written as a null string. getSdcardTopTreeUri parses only a non-null value
        // and returns null otherwise.
        return PREFS.putString(context, "sdcard_top_tree_url", uri != null ? uri.toString() : null);
    }

    public static Uri getSdcardTopTreeUri(Context context) {
        String value = PREFS.getString(context, "sdcard_top_tree_url", null);
        if (value != null) {
            return Uri.parse(value);
        }

        return null;
    }

    public static boolean clearLastScanFolderTime(Context context) {
        // Clears the value by writing 0 rather than by removing the key.
        return PREFS.putLong(context, "last_scan_folder_time", 0L);
    }
}
