package com.welvelix.common.config;

/**
 * 远程配置控制器接口
 */

public interface RemoteConfigController {

    /**
     * 是否准备完毕
     */
    boolean isReady();

    /**
     * 是否含有 {@param key} 对应的远程配置值
     */
    boolean hasValue(String key);

    /**
     * 通过 {@param key} 获取相应的远程配置值
     */
    String getValue(String key);

    /**
     * 刷新远程配置
     */
    void refresh();

    /**
     * 获取远程配置版本号
     */
    String getVersionId();

    /**
     * 获取默认值
     */
    String getDefaultValue();
}
