package com.alsato.boost.appmanager.business;

import com.alsato.boost.appmanager.model.AppItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The app list the app manager loaded last.
 */
public final class AppListCache {
    private static List<AppItem> apps = new ArrayList<>();

    private AppListCache() {
    }

    public static synchronized void setApps(List<AppItem> items) {
        apps = new ArrayList<>(items);
    }

    public static synchronized List<AppItem> getApps() {
        return new ArrayList<>(apps);
    }
}
