/*
 * Reads and writes the notification toolbar's on/off flag and its style number through a
 * PreferenceStore named "toolbar", using static accessors only. When nothing is stored, the
 * enabled flag reads as true and the style reads as 1.
 */
package com.alsato.boost.toolbar;

import android.content.Context;

import com.welvelix.common.PreferenceStore;

public final class ToolbarPrefs {
    private static final PreferenceStore prefs = new PreferenceStore("toolbar");

    /**
     * Is the notification toolbar enabled.
     */
    public static boolean isEnabled(Context context) {
        return prefs.getBoolean(context, "notification_toolbar_enabled", true);
    }

    /**
     * Returns whatever putBoolean reports. ToolbarController's start and stop discard this result.
     */
    public static boolean setEnabled(Context context, boolean enable) {
        return prefs.putBoolean(context, "notification_toolbar_enabled", enable);
    }


    /**
     * Get toolbar style.
     */
    public static int getStyle(Context context) {
        // ToolbarNotification gives styles 1, 2 and 3 their own background. Any other value keeps
        // its default background of 0.
        return prefs.getInt(context, "notification_toolbar_style", 1);
    }

    public static boolean setStyle(Context context, int style) {
        return prefs.putInt(context, "notification_toolbar_style", style);
    }

}
