/*
 * Reads and writes the call assistant's switches and bookkeeping values in one preference store
 * named call_assistant. Each getter supplies its own default for a key that was never written, and
 * each setter returns the result of the store's put call. Some keys are feature switches, while
 * others record the last call's number and end time and when the block history was last viewed.
 */
package com.alsato.boost.callassistant.business;

import android.content.Context;

import com.welvelix.common.PreferenceStore;

public final class CallAssistantPrefs {
    private static final PreferenceStore prefs = new PreferenceStore("call_assistant");

    /**
     * Reads the same key as isCallAssistantEnabledDefaultOn but defaults to false, so for an unset
     * key the two disagree: false here, true there.
     */
    public static boolean isCallAssistantEnabled(Context context) {
        return prefs.getBoolean(context, "is_call_assistant_enabled", false);
    }
    public static boolean isCallAssistantEnabledDefaultOn(Context context) {
        return prefs.getBoolean(context, "is_call_assistant_enabled", true);
    }
    public static boolean isFirstBlockAlertShowed(Context context) {
        return prefs.getBoolean(context, "first_block_alert_showed", false);
    }
    public static boolean setFirstBlockAlertShowed(Context context, boolean showed) {
        return prefs.putBoolean(context, "first_block_alert_showed", showed);
    }
    /**
     * Stored under block_count_from_last_view; this class defines no getter for that key.
     */
    public static boolean setBlockCountFromLastView(Context context, int count) {
        return prefs.putInt(context, "block_count_from_last_view", count);
    }
    public static boolean isBlockAllEnabled(Context context) {
        return prefs.getBoolean(context, "is_block_all_enabled", false);
    }
    public static boolean setBlockAllEnabled(Context context, boolean enabled) {
        return prefs.putBoolean(context, "is_block_all_enabled", enabled);
    }
    public static boolean isBlockNonContactsEnabled(Context context) {
        return prefs.getBoolean(context, "is_block_non_contacts_enabled", false);
    }
    public static boolean setBlockNonContactsEnabled(Context context, boolean enabled) {
        return prefs.putBoolean(context, "is_block_non_contacts_enabled", enabled);
    }
    /**
     * Stays false until setHasEnteredCallAssistant runs; that setter can only write true, and no
     * method here clears it.
     */
    public static boolean hasEnteredCallAssistant(Context context) {
        return prefs.getBoolean(context, "has_entered_call_assistant", false);
    }
    /**
     * Unlike the other switches, the blocker defaults to on when never set.
     */
    public static boolean isCallBlockerEnabled(Context context) {
        return prefs.getBoolean(context, "call_blocker_enabled", true);
    }
    public static boolean setCallBlockerEnabled(Context context, boolean enabled) {
        return prefs.putBoolean(context, "call_blocker_enabled", enabled);
    }
    public static boolean isCallIdleEnabled(Context context) {
        return prefs.getBoolean(context, "call_idle_enabled", false);
    }
    public static boolean setCallIdleEnabled(Context context, boolean enabled) {
        return prefs.putBoolean(context, "call_idle_enabled", enabled);
    }
    public static boolean shouldShowCallIdleAfterUnlocked(Context context) {
        return prefs.getBoolean(context, "shud_show_call_idle_after_unlocked", false);
    }
    public static boolean setShouldShowCallIdleAfterUnlocked(Context context, boolean should) {
        return prefs.putBoolean(context, "shud_show_call_idle_after_unlocked", should);
    }
    /**
     * An unset number reads as an empty string rather than null.
     */
    public static String getLastCallNumber(Context context) {
        return prefs.getString(context, "last_call_number", "");
    }
    public static boolean setLastCallNumber(Context context, String number) {
        return prefs.putString(context, "last_call_number", number);
    }
    public static long getLastCallEndTime(Context context) {
        return prefs.getLong(context, "last_call_end_time", 0L);
    }
    public static boolean setLastCallEndTime(Context context, long time) {
        return prefs.putLong(context, "last_call_end_time", time);
    }
    /**
     * Returns 0 when never set, which makes the block count since the last view cover all recorded
     * history.
     */
    public static long getLastViewCallHistoryTime(Context context) {
        return prefs.getLong(context, "last_view_call_history_time", 0L);
    }
    public static boolean setLastViewCallHistoryTime(Context context, long time) {
        return prefs.putLong(context, "last_view_call_history_time", time);
    }
    /**
     * Only writes true; no method in this class stores false under this key.
     */
    public static boolean enableCallAssistant(Context context) {
        return prefs.putBoolean(context, "is_call_assistant_enabled", true);
    }
    public static boolean setHasEnteredCallAssistant(Context context) {
        return prefs.putBoolean(context, "has_entered_call_assistant", true);
    }
}
