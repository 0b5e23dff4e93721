package com.welvelix.common.config;

/**
 * 负责初始化、清空远程配置的回调接口
 */

public interface ActivationListener {
    /**
     * 远程配置启动激活
     */
    void onActivated();

    /**
     * 远程配置被清空
     */
    void onCleared();
}
