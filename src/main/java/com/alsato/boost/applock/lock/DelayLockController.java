/*
 * Per-package delay-lock entries that AppLockManager creates on unlock and counts on return; a
 * package with an entry is not locked until clearEntries empties the map.
 */
package com.alsato.boost.applock.lock;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 延时兼容方案
 */
public final class DelayLockController {
    DelayLockListener listener;
    Map<String, DelayEntry> entries = new ConcurrentHashMap<>();
    AppLockManager.LockSettings settings = new AppLockManager.LockSettings();
    LockExemptions exemptions = LockExemptions.getInstance();

    DelayLockController() {
    }

    public final void clearEntries() {
        entries.clear();
    }

    public final class DelayEntry {
        String packageName;
        /**
         * Returns counted since the entry was made; reaching 1 triggers the re-lock hint.
         */
        int count = 0;

        DelayEntry(String packageName) {
            this.packageName = packageName;
        }
    }

    public interface DelayLockListener {
        void onDelayLockExpired();
    }
}
