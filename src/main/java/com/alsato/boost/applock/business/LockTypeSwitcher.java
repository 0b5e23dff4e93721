/*
 * Turns a chosen system lock option into a stored setting by mapping its item id to one of three
 * enable flags in LockConfigManager. The single instance keeps the application context and that
 * config manager.
 */
package com.alsato.boost.applock.business;

import android.annotation.SuppressLint;
import android.content.Context;

import com.alsato.boost.applock.config.LockConfigManager;
import com.alsato.boost.applock.ui.adapter.SystemLockItem;

import java.util.List;
import java.util.Set;

public class LockTypeSwitcher {
    public Context context;
    public LockConfigManager configStore;

    @SuppressLint("StaticFieldLeak")
    private static LockTypeSwitcher instance;

    public static LockTypeSwitcher getInstance(Context context) {
        if (instance == null) {
            synchronized (LockTypeSwitcher.class) {
                if (instance == null) {
                    instance = new LockTypeSwitcher(context);
                }
            }
        }

        return instance;
    }

    private LockTypeSwitcher(Context context) {
        this.context = context.getApplicationContext();
        this.configStore = LockConfigManager.getInstance(context);
    }

    /**
     * Ids 1, 2 and 3 enable incoming-call locking, recent-tasks locking and locking of the app
     * installer, then return true; any other id changes nothing and returns false. Options are
     * only ever switched on here, never off.
     */
    public final boolean applyLockOption(SystemLockItem systemLockOptionItem) {
        switch (systemLockOptionItem.itemId) {
            case 1:
                this.configStore.setLockIncomingCallEnabled(true);
                break;
            case 2:
                this.configStore.setLockRecentTasksEnabled(true);
                break;
            case 3:
                this.configStore.setNewLockAppInstallerEnabled(true);
                break;
            default:
                return false;
        }
        return true;
    }

    /**
     * Plain holder pairing the offered options with the set chosen from them; nothing in this
     * class fills it.
     */
    public static final class LockSelection {
        public List<SystemLockItem> items;
        public Set<SystemLockItem> selectedItems;
    }
}
