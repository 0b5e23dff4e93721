/*
 * Reads and writes one-off flags and the dark mode setting for the secure browser, all stored as
 * booleans in the PreferenceStore named secure_browser. Each getter returns false when its key has
 * never been written. Every setter except setDarkModeEnabled only ever writes true, so through
 * this class those flags cannot be cleared once set.
 */
package com.alsato.boost.securebrowser.core;

import android.content.Context;

import com.welvelix.common.PreferenceStore;

public final class SecureBrowserPrefs {
    private static final PreferenceStore prefs = new PreferenceStore("secure_browser");

    public static void markEnteredSecureBrowser(Context context) {
        prefs.putBoolean(context, "has_entered_secure_browser", true);
    }

    /**
     * The key string must stay exactly as written, because changing it would make flags already
     * stored read back as false.
     */
    public static boolean isFavIconDownloaded(Context context) {
        return prefs.getBoolean(context, "has_donwload_fav_icon_for_init_bookmark", false);
    }

    public static void setFavIconDownloaded(Context context) {
        prefs.putBoolean(context, "has_donwload_fav_icon_for_init_bookmark", true);
    }

    public static boolean isMultiSelectTipNeverShown(Context context) {
        return prefs.getBoolean(context, "multi_select_tip_for_document_never_show", false);
    }

    public static void setMultiSelectTipNeverShown(Context context) {
        prefs.putBoolean(context, "multi_select_tip_for_document_never_show", true);
    }

    public static boolean isShortcutSuggested(Context context) {
        return prefs.getBoolean(context, "has_suggest_create_shortcut", false);
    }

    public static void setShortcutSuggested(Context context) {
        prefs.putBoolean(context, "has_suggest_create_shortcut", true);
    }

    public static boolean isDarkModeEnabled(Context context) {
        return prefs.getBoolean(context, "is_dark_mode_enabled", false);
    }

    /**
     * Unlike the other setters this one takes the value, so dark mode can be switched back off.
     */
    public static void setDarkModeEnabled(Context context, boolean enabled) {
        prefs.putBoolean(context, "is_dark_mode_enabled", enabled);
    }

    public static boolean hasShownBookmarkTip(Context context) {
        return prefs.getBoolean(context, "has_shown_bookmark_tip", false);
    }

    public static void setBookmarkTipShown(Context context) {
        prefs.putBoolean(context, "has_shown_bookmark_tip", true);
    }
}
