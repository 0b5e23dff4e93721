/*
 * Routes lock-screen callbacks from AppLockManager to one of two screen implementations kept by a
 * process-wide singleton. showLockingScreen hands the work to TaskRunner. There, any visible
 * screen is dismissed, and a screen is picked, given the package and disguise flag, and stored in
 * currentScreen. switchLockingScreen and isLockingScreenShowing clear or read that same field,
 * while the plain setters only fill a LockScreenSettings holder.
 */
package com.alsato.boost.applock.business.lockingscreen;

import android.annotation.SuppressLint;
import android.content.Context;

import com.alsato.boost.applock.lock.AppLockManager;
import com.alsato.boost.applock.ui.view.LockScreenView;
import com.alsato.boost.common.PermissionHelper;
import com.welvelix.common.ThinkLog;
import com.welvelix.common.TaskRunner;

public class LockingScreenManager implements AppLockManager.LockingScreenCallback {

    private static final ThinkLog logger = ThinkLog.getLogger(LockingScreenManager.class);

    @SuppressLint("StaticFieldLeak")
    private static LockingScreenManager instance;

    LockScreenSettings settings;

    private LockingScreenImpl defaultScreen;
    private FloatWindowLockingScreen fakeScreen;
    /**
     * The screen last chosen by doShowLockingScreen, or null after a dismissal; it is public, so
     * other code can read or overwrite it.
     */
    public LockingScreen currentScreen;
    private LockScreenView lockScreenView;
    private Context appContext;

    /**
     * Once the instance exists, this returns without locking; otherwise the class lock and a
     * second null check keep construction to one instance, and the first caller's context is the
     * one kept.
     */
    public static LockingScreenManager getInstance(Context context) {
        if (instance != null) {
            return instance;
        }

        synchronized (LockingScreenManager.class) {
            if (instance == null) {
                instance = new LockingScreenManager(context);
            }

            return instance;
        }
    }

    private LockingScreenManager(Context context) {
        currentScreen = null;
        // Storing the application context keeps the static instance from holding an Activity.
        appContext = context.getApplicationContext();
        settings = new LockScreenSettings();
        lockScreenView = new LockScreenView(context);
        fakeScreen = new FloatWindowLockingScreen(context);
        defaultScreen = new LockingScreenImpl(context);
    }

    @Override
    public final boolean showLockingScreen(final String packageName, final boolean disguiseMode) {
        logger.detail("==> showLockingScreen, packageName: " + packageName + ", isDisguiseLockModeEnabled: " + disguiseMode);

        TaskRunner.run(new Runnable() {
            @Override
            public void run() {
                doShowLockingScreen(packageName, disguiseMode);
            }
        });

        return true;
    }

    private void doShowLockingScreen(String packageName, boolean disguiseMode) {
        logger.detail("==> doShowLockingScreen, packageName: " + packageName + ", isDisguiseLockModeEnabled: " + disguiseMode);

        LockingScreen screen = currentScreen;
        // Only a visible screen is dismissed here; a screen that is not showing is simply replaced
        // below.
        if (screen != null && screen.isShowing()) {
            logger.detail("dismiss in doShowLockingScreen");
            screen.dismiss();

            currentScreen = null;
        }

        // Pick the locking screen for this package
        LockingScreen lockingScreen;
        // Putting the constant first keeps a null packageName from throwing; null moves on to the
        // permission check.
        if ("com.recents.task.fake".equals(packageName) || "com.welvelix.incomingcall.fake".equals(packageName)) {
            // The fake recent-tasks and incoming-call packages always use the floating window screen
            lockingScreen = fakeScreen;

        } else if (PermissionHelper.isOverlayGranted(appContext)) {
            // The overlay permission is granted, so use the floating window screen
            lockingScreen = fakeScreen;

        } else {
            // Otherwise use the default screen
            lockingScreen = defaultScreen;
        }

        // Example: a regular package with disguise true and overlay permission granted leaves
        // fakeScreen set for that package with disguise on, recorded as currentScreen.
        lockingScreen.setDisguiseMode(disguiseMode);
        lockingScreen.setPackageName(packageName);

        currentScreen = lockingScreen;
    }

    @Override
    public final void switchLockingScreen(String lockedPackageName, String newPackageName) {
        logger.detail("==> dismissLockingScreen, lockedPackageName: " + lockedPackageName + ", newPackageName: " + newPackageName);

        doDismissLockingScreen();
    }

    private void doDismissLockingScreen() {

        LockingScreen screen = currentScreen;
        // currentScreen is cleared even if the screen had already stopped showing, so the next
        // request starts with no screen.
        if (screen != null) {
            if (screen.isShowing()) {
                screen.dismiss();
            }

            currentScreen = null;
        }
    }

    @Override
    public final boolean isLockingScreenShowing() {
        LockingScreen screen = currentScreen;
        return screen != null && screen.isShowing();
    }

    @Override
    public final void showReLockingHints() {
        // Hints go to the LockScreenView built in the constructor, not to currentScreen.
        final LockScreenView view = lockScreenView;
        TaskRunner.run(new Runnable() {
            @Override
            public void run() {
                view.showReLockingHints();
            }
        });
    }

    /**
     * These setters only fill settings; nothing here persists the values or pushes them to a
     * screen.
     */
    public final void setLockType(int lockType) {
        settings.lockType = lockType;
    }

    public final void setPatternCodeHash(String patternCodeHash) {
        settings.patternCodeHash = patternCodeHash;
    }

    public final void setPinCodeHash(String pinCodeHash) {
        settings.pinCodeHash = pinCodeHash;
    }

    public final void setFingerprintUnlockEnabled(boolean enabled) {
        settings.fingerprintUnlockEnabled = enabled;
    }

    public final void setHidePatternPathEnabled(boolean enabled) {
        settings.hidePatternPathEnabled = enabled;
    }

    public final void setRandomPasswordKeyboardEnabled(boolean enabled) {
        settings.randomPasswordKeyboardEnabled = enabled;
    }

    public final void setLockPasswordSet(boolean enabled) {
        settings.lockPasswordSet = enabled;
    }

    public final void setVibrationFeedbackEnabled(boolean enabled) {
        settings.vibrationFeedbackEnabled = enabled;
    }

    /**
     * Defaults hold until a setter runs: lockType 1, empty hash strings rather than null, and of
     * the flags only vibration feedback switched on.
     */
    static final class LockScreenSettings {

        int lockType = 1;
        boolean fingerprintUnlockEnabled = false;
        String patternCodeHash = "";
        String pinCodeHash = "";
        boolean hidePatternPathEnabled = false;
        boolean randomPasswordKeyboardEnabled = false;
        boolean lockPasswordSet = false;
        boolean vibrationFeedbackEnabled = true;

        LockScreenSettings() {
        }
    }
}
