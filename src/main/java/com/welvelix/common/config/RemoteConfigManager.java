package com.welvelix.common.config;

public class RemoteConfigManager extends RemoteConfigBase {
    private static RemoteConfigManager sInstance;

    public static RemoteConfigManager getInstance() {
        if (RemoteConfigManager.sInstance == null) {
            synchronized (RemoteConfigManager.class) {
                if (RemoteConfigManager.sInstance == null) {
                    RemoteConfigManager.sInstance = new RemoteConfigManager();
                }
            }
        }
        return RemoteConfigManager.sInstance;
    }
}
