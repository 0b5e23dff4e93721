package com.alsato.boost.appmanager.business;

import android.app.usage.StorageStats;
import android.app.usage.StorageStatsManager;
import android.content.Context;
import android.os.Process;
import android.os.storage.StorageManager;

import com.welvelix.common.ThinkLog;

/**
 * Measures how much storage an installed app takes (needs usage access).
 */
public final class AppSizeHelper {
    private static final ThinkLog LOG = ThinkLog.getLogger(AppSizeHelper.class);

    private AppSizeHelper() {
    }

    /**
     * Returns code, data and cache bytes of the package together, or -1 when it can't be read.
     */
    public static long queryAppSize(Context context, String packageName) {
        StorageStatsManager manager = (StorageStatsManager) context.getSystemService(Context.STORAGE_STATS_SERVICE);
        if (manager == null) {
            return -1;
        }
        try {
            StorageStats stats = manager.queryStatsForPackage(StorageManager.UUID_DEFAULT, packageName, Process.myUserHandle());
            return stats.getAppBytes() + stats.getDataBytes() + stats.getCacheBytes();
        } catch (Exception e) {
            LOG.error("Fail to query size of " + packageName, e);
            return -1;
        }
    }
}
