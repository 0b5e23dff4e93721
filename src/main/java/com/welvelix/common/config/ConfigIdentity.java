/*
 * Supplies the version code and app name that identify the configured app.
 */
package com.welvelix.common.config;

/**
 * 远程配置标识
 */

public interface ConfigIdentity {
    int getVersionCode();

    String getAppName();
}
