package com.alsato.boost.appmanager.business;

import com.alsato.boost.appmanager.model.AppCacheInfo;
import com.alsato.boost.appmanager.model.AppStorageSize;
import com.welvelix.common.ThinkLog;

import org.greenrobot.eventbus.EventBus;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds the app sizes the app manager has measured, keyed by package. Every new size posts an
 * AppSizeChangedEvent; a change of state posts a CacheStateChangedEvent.
 */
public final class AppStorageSizeCache {
    private static final ThinkLog LOG = ThinkLog.getLogger(AppStorageSizeCache.class);
    private static volatile AppStorageSizeCache instance;

    public enum CacheState {
        Idle, Updating, Updated
    }

    public static final class AppSizeChangedEvent {
        public final String packageName;

        public AppSizeChangedEvent(String packageName) {
            this.packageName = packageName;
        }
    }

    public static final class CacheStateChangedEvent {
    }

    public volatile CacheState state = CacheState.Idle;
    private final Map<String, AppStorageSize> storageSizes = new HashMap<>();
    private final Map<String, AppCacheInfo> cacheInfos = new HashMap<>();

    private AppStorageSizeCache() {
    }

    public static AppStorageSizeCache getInstance() {
        if (instance == null) {
            synchronized (AppStorageSizeCache.class) {
                if (instance == null) {
                    instance = new AppStorageSizeCache();
                }
            }
        }
        return instance;
    }

    public synchronized void clear() {
        storageSizes.clear();
        cacheInfos.clear();
        state = CacheState.Idle;
    }

    public synchronized AppStorageSize getAppStorageSize(String packageName) {
        return storageSizes.get(packageName);
    }

    public synchronized AppCacheInfo getCacheInfo(String packageName) {
        return cacheInfos.get(packageName);
    }

    public void putAppSize(String packageName, long size) {
        synchronized (this) {
            storageSizes.put(packageName, new AppStorageSize(size));
            cacheInfos.put(packageName, new AppCacheInfo(size));
        }
        EventBus.getDefault().post(new AppSizeChangedEvent(packageName));
    }

    public void setState(CacheState newState) {
        LOG.detail("state: " + newState);
        state = newState;
        EventBus.getDefault().post(new CacheStateChangedEvent());
    }
}
