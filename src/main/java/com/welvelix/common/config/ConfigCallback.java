package com.welvelix.common.config;

/**
 * 远程配置生命周期回调接口
 */
public interface ConfigCallback {
    /**
     * 初始化远程配表准备完成的回调
     */
    void onControllerReady(RemoteConfigController controller);

    /**
     * 远程配置失效的回调
     */
    void onControllerInvalidated();
}
