/*
 * Process-wide entry point for changing lock settings. Each setter saves its value through
 * LockConfig and, only when the save reports success, asks ConfigChangeController to notify the
 * monitor service with a setter-specific int change code. That notification is itself skipped
 * while locking is disabled, so a successful save does not always reach the service. Every setter
 * returns the save result, not whether the service was reached.
 */
package com.alsato.boost.applock.config;

import android.annotation.SuppressLint;
import android.content.Context;

public class LockConfigManager {
    @SuppressLint("StaticFieldLeak")
    private static LockConfigManager instance;

    /**
     * The application context is set once in the constructor; it is public, so callers can use it
     * directly.
     */
    public Context appContext;

    /**
     * Once the instance exists, this returns without locking; otherwise the class lock with a
     * second null check keeps construction to one instance. The first caller's context is the one
     * converted and kept.
     */
    public static LockConfigManager getInstance(Context context) {
        if (instance != null) {
            return instance;
        }

        synchronized (LockConfigManager.class) {
            if (instance == null) {
                instance = new LockConfigManager(context);
            }

            return instance;
        }
    }

    private LockConfigManager(Context context) {
        // Holding the application context keeps the static instance from retaining an Activity.
        appContext = context.getApplicationContext();
    }

    public final boolean setLockType(int lockType) {
        // Example: setLockType(2) saves 2 under lock_type and, if that succeeds, sends change code
        // 1; a failed save returns false and sends nothing.
        boolean success = LockConfig.setLockType(appContext, lockType);
        if (success) {
            ConfigChangeController.notifyConfigChanged(appContext, 1);
        }
        return success;
    }

    public final boolean setPatternCodeHash(String patternCodeHash) {
        boolean success = LockConfig.setPatternCodeHash(appContext, patternCodeHash);
        if (success) {
            ConfigChangeController.notifyConfigChanged(appContext, 2);
        }
        return success;
    }

    public final boolean setPinCodeHash(String pinCodeHash) {
        boolean success = LockConfig.setPinCodeHash(appContext, pinCodeHash);
        if (success) {
            ConfigChangeController.notifyConfigChanged(appContext, 3);
        }
        return success;
    }

    public final boolean setLockRecentTasksEnabled(boolean enabled) {
        boolean success = LockConfig.setLockRecentTasksEnabled(appContext, enabled);
        if (success) {
            ConfigChangeController.notifyConfigChanged(appContext, 6);
        }
        return success;
    }

    public final boolean setLockIncomingCallEnabled(boolean enabled) {
        boolean success = LockConfig.setLockIncomingCallEnabled(appContext, enabled);
        if (success) {
            ConfigChangeController.notifyConfigChanged(appContext, 5);
        }
        return success;
    }

    public final boolean setDelayLockEnabled(boolean enabled) {
        boolean success = LockConfig.setDelayLockEnabled(appContext, enabled);
        if (success) {
            ConfigChangeController.notifyConfigChanged(appContext, 8);
        }
        return success;
    }

    public final boolean setHidePatternPathEnabled(boolean enabled) {
        boolean success = LockConfig.setHidePatternPathEnabled(appContext, enabled);
        if (success) {
            ConfigChangeController.notifyConfigChanged(appContext, 9);
        }
        return success;
    }

    public final boolean setRandomPasswordKeyboardEnabled(boolean enabled) {
        boolean success = LockConfig.setRandomPasswordKeyboardEnabled(appContext, enabled);
        if (success) {
            ConfigChangeController.notifyConfigChanged(appContext, 10);
        }
        return success;
    }

    public final boolean setSecurityQuestionAndAnswer(String question, String encryptedAnswer) {
        boolean success1 = LockConfig.setSecurityQuestion(appContext, question);
        // Both writes always run, even when the first fails, so a partial update can be stored
        // without any notification.
        boolean success2 = LockConfig.setEncryptedSecurityAnswer(appContext, encryptedAnswer);
        if (success1 && success2) {
            ConfigChangeController.notifyConfigChanged(appContext, 11);
        }
        // True only if both the question and the answer were saved.
        return success1 && success2;
    }

    public final boolean setDisguiseEnabled(boolean enabled) {
        boolean success = LockConfig.setDisguiseEnabled(appContext, enabled);
        if (success) {
            ConfigChangeController.notifyConfigChanged(appContext, 13);
        }
        return success;
    }

    public final boolean setBreakInAlertEnabled(boolean enabled) {
        boolean success = LockConfig.setBreakInAlertEnabled(appContext, enabled);
        if (success) {
            ConfigChangeController.notifyConfigChanged(appContext, 12);
        }
        return success;
    }

    public final boolean setNewLockAppInstallerEnabled(boolean enable) {
        // Change code 14; each setter in this class passes a different code.
        boolean success = LockConfig.setNewLockAppInstallerEnabled(appContext, enable);
        if (success) {
            ConfigChangeController.notifyConfigChanged(appContext, 14);
        }
        return success;
    }

}
