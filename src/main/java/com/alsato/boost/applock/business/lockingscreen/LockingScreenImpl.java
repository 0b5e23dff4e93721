/*
 * Implements LockingScreen on top of AppLockingActivity, talking to it only through intent extras,
 * the activity's static isLockingScreenShowing flag and EventBus events.
 */
package com.alsato.boost.applock.business.lockingscreen;

import android.content.Context;
import android.content.Intent;

import com.welvelix.common.ThinkLog;

import org.greenrobot.eventbus.EventBus;

/**
 * Locking screen shown as an activity.
 */
public class LockingScreenImpl implements LockingScreen {

    private static final ThinkLog logger = ThinkLog.getLogger(LockingScreenImpl.class);

    /**
     * Extra keys that AppLockingActivity reads in onCreate.
     */
    static final String KEY_PACKAGE_NAME = "package_name";
    static final String KEY_DISGUISE_LOCK_MODE_ENABLED = "disguise_lock_mode_enabled";

    private Context context;
    private boolean disguiseLockModeEnabled = false;

    LockingScreenImpl(Context context) {
        this.context = context.getApplicationContext();
    }

    @Override
    public void setPackageName(String packageName) {
        // Each call launches a new AppLockingActivity. The disguise flag is captured at this
        // point, so setDisguiseMode must be called first to take effect.
        logger.detail("==> showLockingScreen, packageName: " + packageName);
        Intent intent = new Intent(context, AppLockingActivity.class);
        // NEW_TASK is needed because context is the application context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        intent.putExtra(KEY_PACKAGE_NAME, packageName);
        intent.putExtra(KEY_DISGUISE_LOCK_MODE_ENABLED, disguiseLockModeEnabled);
        context.startActivity(intent);
    }

    @Override
    public void dismiss() {
        logger.detail("==> dismissLockingScreen");
        // AppLockingActivity finishes when it receives this event on the main thread.
        EventBus.getDefault().post(new DismissLockingScreenEvent());
    }

    @Override
    public boolean isShowing() {
        return AppLockingActivity.isLockingScreenShowing;
    }

    @Override
    public void setDisguiseMode(boolean disguiseLockModeEnabled) {
        this.disguiseLockModeEnabled = disguiseLockModeEnabled;
    }

    @Override
    public void show() {
        // Makes the open AppLockingActivity re-register its fingerprint listener.
        EventBus.getDefault().post(new ReInitFingerprintEvent());
    }

    public static class ReInitFingerprintEvent {
    }

    public static class DismissLockingScreenEvent {
    }
}
