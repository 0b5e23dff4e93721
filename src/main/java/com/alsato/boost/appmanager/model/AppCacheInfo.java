package com.alsato.boost.appmanager.model;

/**
 * The storage an app takes, as listed on the app manager's size tab.
 */
public class AppCacheInfo {
    public long cacheSize;

    public AppCacheInfo(long cacheSize) {
        this.cacheSize = cacheSize;
    }
}
