package com.alsato.boost.applock;

import com.alsato.boost.prime.TestSupport;

/**
 * The app lock's singletons keep the context of their first caller, which is an earlier test's
 * application when tests share a JVM; a test starts them afresh with this.
 */
public final class AppLockTestSupport {

    private AppLockTestSupport() {
    }

    public static void resetSingletons() throws Exception {
        TestSupport.resetSingletons(AppLockManager.class,
                com.alsato.boost.applock.business.AppLockManager.class,
                com.alsato.boost.applock.lock.AppLockManager.class,
                com.alsato.boost.applock.config.LockConfigManager.class,
                com.alsato.boost.applock.business.lockingscreen.LockingScreenManager.class,
                com.alsato.boost.applock.business.BreakInCapture.class,
                com.alsato.boost.applock.business.LockTypeSwitcher.class,
                com.alsato.boost.applock.database.AppLockDatabase.class,
                com.alsato.boost.applock.monitor.ForegroundAppMonitor.class,
                com.alsato.boost.applock.monitor.AppUsageController.class);
    }
}
