package com.welvelix.common.config;

/**
 * 远程配置共用接口
 */

public interface ConfigProvider {
    /**
     * 设置远程配置标识对象
     */
    void setIdentity(ConfigIdentity identity);

    /**
     * 设置远程配置生命周期回调
     */
    void setCallback(ConfigCallback callback);

    /**
     * 设置是否对测试 Key 加上 test_ 前缀
     */
    void setDeveloperMode(boolean developerMode);

    /**
     * 设置远程配置是否打开开发者模式
     */
    void setDeveloperModeOverride(boolean developerModeOverride);
}
