/*
 * Persists two boolean switches, test mode and forced refresh, in a preference store; reads
 * default to false and setters return the store's result.
 */
package com.welvelix.common.config;

import android.content.Context;

import com.welvelix.common.PreferenceStore;

/**
 * 远程配置测试模式相关开关
 */

public final class RemoteConfigTestFlags {
    /**
     * All four methods share this one store, named app_remote_config, and each needs a Context.
     */
    private static final PreferenceStore preferences = new PreferenceStore("app_remote_config");

    public static boolean isTestEnabled(Context context) {
        return preferences.getBoolean(context, "test_enabled", false);
    }

    public static boolean setTestEnabled(Context context, boolean enabled) {
        return preferences.putBoolean(context, "test_enabled", enabled);
    }

    public static boolean isForceRefreshEnabled(Context context) {
        return preferences.getBoolean(context, "force_refresh_enabled", false);
    }

    public static boolean setForceRefreshEnabled(Context context, boolean enabled) {
        return preferences.putBoolean(context, "force_refresh_enabled", enabled);
    }
}
