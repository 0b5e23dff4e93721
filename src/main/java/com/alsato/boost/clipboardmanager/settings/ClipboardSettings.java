/*
 * Reads and writes clipboard feature preferences through static methods backed by a store named
 * clipboard_manager. Three on/off switches, for the feature itself, clipboard-change notices and
 * the privacy reminder, each default to true until written. One long records when the
 * manage-clipboard suggestion was last shown. Each setter returns whatever the store's put call
 * reports.
 */
package com.alsato.boost.clipboardmanager.settings;

import android.content.Context;

import com.welvelix.common.PreferenceStore;

public final class ClipboardSettings {
    private static final PreferenceStore prefs = new PreferenceStore("clipboard_manager");

    public static boolean isClipboardManagerEnabled(Context context) {
        return prefs.getBoolean(context, "clipboard_manager_enabled", true);
    }

    public static boolean setClipboardManagerEnabled(Context context, boolean isOpen) {
        return prefs.putBoolean(context, "clipboard_manager_enabled", isOpen);
    }

    public static boolean isClipboardChangeNotifyEnabled(Context context) {
        return prefs.getBoolean(context, "clipboard_change_notification_enabled", true);
    }

    public static boolean setClipboardChangeNotifyEnabled(Context context, boolean isOpen) {
        return prefs.putBoolean(context, "clipboard_change_notification_enabled", isOpen);
    }

    public static boolean isClipboardPrivacyReminderEnabled(Context context) {
        return prefs.getBoolean(context, "clipboard_privacy_reminder_enabled", true);
    }

    public static boolean setClipboardPrivacyReminderEnabled(Context context, boolean isOpen) {
        return prefs.putBoolean(context, "clipboard_privacy_reminder_enabled", isOpen);
    }

    /**
     * Returns 0 until a time has been stored through setSuggestManageClipboardShownTime, which
     * writes the same key.
     */
    public static long getLastShowSuggestManageClipboardTime(Context context) {
        return prefs.getLong(context, "last_show_suggest_manage_clipboard_time", 0L);
    }

    public static boolean setSuggestManageClipboardShownTime(Context context, long time) {
        return prefs.putLong(context, "last_show_suggest_manage_clipboard_time", time);
    }
}
