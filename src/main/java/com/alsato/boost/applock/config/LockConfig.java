/*
 * Stores each app-lock setting under its own key in a PreferenceStore named app_lock, with a
 * static getter and usually a setter per key. Getters supply a default when a key is absent, and
 * most setters return the store's success flag. Package-private setters are reached through
 * LockConfigManager, which writes through them and then notifies the monitor service; public
 * setters store the value without any notification.
 */
package com.alsato.boost.applock.config;

import android.content.Context;
import android.os.Build;

import com.welvelix.common.PreferenceStore;

public final class LockConfig {
    /**
     * One store backs every method, and each key lives in the app_lock namespace, so renaming a
     * key string loses its stored value.
     */
    private static final PreferenceStore prefs = new PreferenceStore("app_lock");

    public static boolean isInited(Context context) {
        // False until setInited stores true, so a fresh install reads as not initialized.
        return prefs.getBoolean(context, "inited", false);
    }

    public static boolean setInited(Context context, boolean inited) {
        return prefs.putBoolean(context, "inited", inited);
    }

    // ==>> Common Setting
    public static int getLockType(Context context) {
        // Defaults to 1, matching the lockType default in LockingScreenManager.LockScreenSettings.
        return prefs.getInt(context, "lock_type", 1);
    }

    static boolean setLockType(Context context, int lockType) {
        return prefs.putInt(context, "lock_type", lockType);
    }

    public static String getPatternCodeHash(Context context) {
        // Null when no pattern has been saved, unlike the empty string the locking screen settings
        // start with.
        return prefs.getString(context, "pattern_code_hash", null);
    }

    static boolean setPatternCodeHash(Context context, String patternCodeHash) {
        return prefs.putString(context, "pattern_code_hash", patternCodeHash);
    }

    public static String getPinCodeHash(Context context) {
        return prefs.getString(context, "pin_code_hash", null);
    }

    static boolean setPinCodeHash(Context context, String pinCodeHash) {
        return prefs.putString(context, "pin_code_hash", pinCodeHash);
    }

    public static boolean isLockEnabled(Context context) {
        // Locking is off by default; ConfigChangeController checks this flag and sends nothing
        // while it is false.
        return prefs.getBoolean(context, "lock_enabled", false);
    }

    public static boolean setLockEnabled(Context context, boolean enabled) {
        return prefs.putBoolean(context, "lock_enabled", enabled);
    }

    public static boolean isLockRecentTasksEnabled(Context context) {
        return prefs.getBoolean(context, "lock_recent_tasks_enabled", false);
    }

    static boolean setLockRecentTasksEnabled(Context context, boolean enabled) {
        return prefs.putBoolean(context, "lock_recent_tasks_enabled", enabled);
    }

    public static boolean isLockIncomingCallEnabled(Context context) {
        // On API 26 and above this returns false regardless of the stored value, so
        // setLockIncomingCallEnabled still saves a value that has no effect there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Always disabled on Android 8.0 and above
            return false;
        }
        // Below API 26 the stored flag decides, and it defaults to off.
        return prefs.getBoolean(context, "lock_incoming_call_enabled", false);
    }

    static boolean setLockIncomingCallEnabled(Context context, boolean enabled) {
        return prefs.putBoolean(context, "lock_incoming_call_enabled", enabled);
    }

    public static boolean isFingerprintUnlockEnabled(Context context) {
        return prefs.getBoolean(context, "fingerprint_unlock_enabled", false);
    }

    public static boolean setFingerprintUnlockEnabled(Context context, boolean enabled) {
        return prefs.putBoolean(context, "fingerprint_unlock_enabled", enabled);
    }

    public static boolean isDelayLockEnabled(Context context) {
        // Delay lock is on unless it has been turned off.
        return prefs.getBoolean(context, "delay_lock_enabled", true);
    }

    static boolean setDelayLockEnabled(Context context, boolean enabled) {
        return prefs.putBoolean(context, "delay_lock_enabled", enabled);
    }

    public static boolean isHidePatternPathEnabled(Context context) {
        return prefs.getBoolean(context, "hide_pattern_path_enabled", false);
    }

    static boolean setHidePatternPathEnabled(Context context, boolean enabled) {
        return prefs.putBoolean(context, "hide_pattern_path_enabled", enabled);
    }

    public static boolean isRandomPasswordKeyboardEnabled(Context context) {


        return prefs.getBoolean(context, "random_password_keyboard_enabled", false);
    }

    static boolean setRandomPasswordKeyboardEnabled(Context context, boolean enabled) {
        return prefs.putBoolean(context, "random_password_keyboard_enabled", enabled);
    }

    public static String getSecurityQuestion(Context context) {
        // Null until a question is saved; LockConfigManager writes it together with the answer.
        return prefs.getString(context, "security_question", null);
    }

    static boolean setSecurityQuestion(Context context, String question) {
        return prefs.putString(context, "security_question", question);
    }

    public static String getEncryptedSecurityAnswer(Context context) {
        // Returns whatever string was stored; this class does no encryption itself.
        return prefs.getString(context, "encrypted_security_answer", null);
    }

    public static boolean setEncryptedSecurityAnswer(Context context, String encryptedSecurityAnswer) {
        return prefs.putString(context, "encrypted_security_answer", encryptedSecurityAnswer);
    }

    public static boolean isAppRelockingHintsEnabled(Context context) {
        // This class has no setter for the key, so from here it reads the default true until the
        // key is stored.
        return prefs.getBoolean(context, "app_relocking_hints_enabled", true);
    }

    public static boolean isUnlockOnceToUnlockAllEnabled(Context context) {
        // Defaults to false, and like the relocking hints flag it has no setter in this class.
        return prefs.getBoolean(context, "unlock_once_to_unlock_all_enabled", false);
    }
    // <<== Common Setting

    public static boolean hasShownUsageAccessGuide(Context context) {
        return prefs.getBoolean(context, "has_shown_usage_access_guide", false);
    }

    public static boolean markShownUsageAccessGuide(Context context) {
        // Only ever writes true; nothing here resets the guide flag.
        return prefs.putBoolean(context, "has_shown_usage_access_guide", true);
    }

    // ==>> Lock New Applications Setting
    public static boolean isLockNewAppsHintEnabled(Context context) {
        return prefs.getBoolean(context, "lock_new_apps_hint_enabled", true);
    }

    public static boolean setLockNewAppsHintEnabled(Context context, boolean enabled) {
        return prefs.putBoolean(context, "lock_new_apps_hint_enabled", enabled);
    }
    // <<== Lock New Applications Setting

    // ==>> Logic Data
    public static long getLastCleanLockedAppDbTime(Context context) {
        // -1 means no cleanup time has been recorded.
        return prefs.getLong(context, "last_clean_locked_app_db_time", -1L);
    }

    public static boolean setLastCleanLockedAppDbTime(Context context, long time) {
        // Stores whatever time the caller passes; the caller decides the unit.
        return prefs.putLong(context, "last_clean_locked_app_db_time", time);
    }
    // <<== Logic Data

    // ==>> Break-in Alert
    public static boolean isBreakInAlertEnabled(Context context) {
        return prefs.getBoolean(context, "break_in_alert_enabled", false);
    }

    static boolean setBreakInAlertEnabled(Context context, boolean enabled) {
        return prefs.putBoolean(context, "break_in_alert_enabled", enabled);
    }

    public static int getWrongPasswordEntriesCount(Context context) {
        // Defaults to 1 when never set; the stored value comes back unchecked, so a zero or
        // negative count saved earlier is returned as is.
        return prefs.getInt(context, "wrong_password_entries_count", 1);
    }

    public static boolean setWrongPasswordEntriesCount(Context context, int entriesCount) {
        // Returns the store's result; the count is saved without any range check.
        return prefs.putInt(context, "wrong_password_entries_count", entriesCount);
    }
    // <<== Break-in Alert

    public static boolean isDisguiseEnabled(Context context) {
        return prefs.getBoolean(context, "disguise_enabled", false);
    }

    static boolean setDisguiseEnabled(Context context, boolean enabled) {
        return prefs.putBoolean(context, "disguise_enabled", enabled);
    }

    public static boolean hasShownDisguiseLockGuide(Context context) {
        return prefs.getBoolean(context, "shown_disguise_lock_guide", false);
    }

    public static boolean markShownDisguiseLockGuide(Context context) {
        return prefs.putBoolean(context, "shown_disguise_lock_guide", true);
    }

    public static String getInstalledRecommendToLockAppsCache(Context context) {
        // Null when nothing is cached; it is paired with the timestamp below, which reads 0 when
        // unset.
        return prefs.getString(context, "installed_recommend_to_lock_apps_cache", null);
    }

    public static void setInstalledRecommendToLockAppsCache(Context context, String cache) {
        // Unlike most setters, this discards the store's result, so a failed write goes
        // unreported.
        prefs.putString(context, "installed_recommend_to_lock_apps_cache", cache);
    }

    public static long getCacheInstalledRecommendToLockAppsTime(Context context) {
        return prefs.getLong(context, "cache_installed_recommend_to_lock_apps_time", 0L);
    }

    public static void setCacheInstalledRecommendToLockAppsTime(Context context, long time) {
        prefs.putLong(context, "cache_installed_recommend_to_lock_apps_time", time);
    }

    public static boolean hasShownBreakInAlertPermissionGuide(Context context) {
        return prefs.getBoolean(context, "has_shown_break_in_alert_permission_guide", false);
    }

    public static boolean markShownBreakInAlertPermissionGuide(Context context) {
        return prefs.putBoolean(context, "has_shown_break_in_alert_permission_guide", true);
    }

    public static boolean isDisguiseLockInited(Context context) {
        // False until markDisguiseLockInited runs; like the other mark methods, it can only be set
        // to true here.
        return prefs.getBoolean(context, "is_disguise_lock_inited", false);
    }

    public static boolean markDisguiseLockInited(Context context) {
        return prefs.putBoolean(context, "is_disguise_lock_inited", true);
    }

    static boolean setNewLockAppInstallerEnabled(Context context, boolean enabled) {
        return prefs.putBoolean(context, "new_lock_app_installer_enabled", enabled);
    }

    public static boolean isNewLockAppInstallerEnabled(Context context) {
        // Off by default; turning it on through LockConfigManager also notifies the service.
        return prefs.getBoolean(context, "new_lock_app_installer_enabled", false);
    }

    public static boolean isVibrationFeedbackEnabled(Context context) {
        // Vibration feedback is on by default, matching the vibrationFeedbackEnabled default in
        // LockScreenSettings.
        return prefs.getBoolean(context, "vibration_feedback_enabled", true);
    }

    public static boolean setVibrationFeedbackEnabled(Context context, boolean enabled) {
        return prefs.putBoolean(context, "vibration_feedback_enabled", enabled);
    }
}
