/*
 * Makes every activity that extends it ask for the app lock again once the app has gone to the
 * background. onStop posts a check 500 ms later; if no activity of this base class has run onStart
 * within the last 1500 ms, that instance sets needToLock and clears the shared pass flag. The next
 * onStart then opens the confirm-lock screen, or clears needToLock if markPassLock has been called
 * since. needToLock survives recreation through the saved state, and the "disable_lock" extra
 * turns all of this off for one instance.
 */
package com.alsato.boost.applock.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;

import com.alsato.boost.applock.business.AppLockManager;
import com.alsato.boost.common.ui.activity.BaseActivity;
import com.welvelix.common.ThinkLog;
import com.welvelix.common.ui.presenter.Presenter;

public abstract class AppLockBaseActivity<P extends Presenter> extends BaseActivity<P> {

    private static ThinkLog LOG = ThinkLog.getLogger(AppLockBaseActivity.class);
    /**
     * Static, so the onStart of any subclass instance updates it; moving between two such
     * activities keeps the gap small and does not lock.
     */
    private static long lastStartTime = 0;
    /**
     * Static and shared by all instances: set by markPassLock after a successful verification,
     * cleared by the delayed check in onStop.
     */
    private static boolean passLockFlag = false;
    private boolean needToLock = false;
    /**
     * One-shot flag set by skipNextLock and consumed by the next onStop that reaches the lock
     * check.
     */
    private boolean passLockForNextStop = false;
    /**
     * When true, onStart and onStop return early and nothing is saved, so this instance never
     * locks.
     */
    private boolean disableLock = false;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent != null) {
            disableLock = intent.getBooleanExtra("disable_lock", false);
        }
        // Restoring the flag keeps a pending lock request across recreation, so rotating the
        // device does not get past the lock.
        if (savedInstanceState != null && !disableLock) {
            needToLock = savedInstanceState.getBoolean("NEED_TO_LOCK", false);
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        if (disableLock) {
            return;
        }

        // Recorded before the check so that the delayed checks of other stopped instances see this
        // start.
        lastStartTime = SystemClock.elapsedRealtime();
        LOG.detail("onStart, class: " + getClass());

        // needToLock stays true while the confirm screen is shown; it is cleared only on a later
        // onStart once the pass flag is set.
        if (!passLockFlag && needToLock) {
            AppLockManager.startConfirmLock(this, 4, null,
                    false, false, false);

        }
        // The pass flag is not reset here, so other instances that still have needToLock also
        // clear it on their next start.
        if (passLockFlag && needToLock) {
            needToLock = false;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (!disableLock) {
            outState.putBoolean("NEED_TO_LOCK", needToLock);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStop() {
        super.onStop();

        if (disableLock) {
            return;
        }

        LOG.detail("onStop, class: " + getClass());

        // An activity that is finishing is going away for good, so its stop is not treated as
        // leaving the app.
        if (isFinishing()) {
            // Finish a app lock related activity, won't lock.
            return;
        }

        if (passLockForNextStop) {
            passLockForNextStop = false;
            LOG.detail("mPassLockForNextStop is true, don't lock");
        } else {
            // The 500 ms delay lets the next activity of the app run onStart first, so an in-app
            // switch updates lastStartTime before the check runs.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {

                    // Checked again because the activity may have started finishing during the
                    // delay.
                    if (isFinishing()) {
                        return;
                    }

                    long currentTime = SystemClock.elapsedRealtime();
                    // Example: last start at 0 ms, stop at 5000, check at 5500 gives 5500 > 1500,
                    // so lock; a start at 5100 would give 400, so no lock.
                    long lastStart = currentTime - lastStartTime;
                    // No activity of the app started within the interval, so it has left the foreground
                    if (Math.abs(lastStart) > 1500) {
                        LOG.detail("Go to home or covered by Other app, set to lock. Interval: " + lastStart);
                        needToLock = true;
                        // Only this instance is marked, but clearing the shared flag makes every
                        // instance verify again.
                        passLockFlag = false;
                    }
                }
            }, 500);
        }
    }

    /**
     * Called by LockVerifyBaseActivity.unlockAndProceed for purpose 4, after a successful unlock.
     */
    public static void markPassLock() {
        passLockFlag = true;
    }

    /**
     * Skips the lock check on the next onStop.
     */
    protected void skipNextLock() {
        passLockForNextStop = true;
    }
}
