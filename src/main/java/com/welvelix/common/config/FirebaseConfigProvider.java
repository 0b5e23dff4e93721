/*
 * Adapts FirebaseRemoteConfigHelper to the ConfigProvider interface. Developer flags are forwarded
 * to the helper's static state. setCallback initializes the helper with the default-values
 * resource, turning its activation into a new FirebaseController passed to onControllerReady and
 * each reported refresh into onControllerInvalidated.
 */
package com.welvelix.common.config;

import com.welvelix.common.ThinkLog;

public final class FirebaseConfigProvider implements ConfigProvider {
    private static final ThinkLog LOG = ThinkLog.forTag("FirebaseRemoteConfigProvider");

    /**
     * 获取默认的 Config 文件资源封装类
     */
    public interface DefaultConfigResProvider {
        /**
         * 提供默认的远程配置信息资源 ID
         */
        int getFirebaseDefaultConfigResId();
    }

    /**
     * 获取配置初始值的资源
     */
    private DefaultConfigResProvider resProvider;

    /**
     * 远程配置的 App 标识
     */
    private ConfigIdentity identity;

    public FirebaseConfigProvider(DefaultConfigResProvider resProvider) {
        this.resProvider = resProvider;
    }

    /**
     * 设置是否对测试 Key 加上 test_ 前缀
     */
    @Override
    public final void setDeveloperMode(boolean developerMode) {
        FirebaseRemoteConfigHelper.setDeveloperMode(developerMode);
    }

    /**
     * 设置远程配置是否打开开发者模式
     */
    @Override
    public final void setDeveloperModeOverride(boolean developerModeOverride) {
        FirebaseRemoteConfigHelper.setDeveloperModeOverride(developerModeOverride);
    }

    /**
     * 设置远程配置标识对象
     */
    @Override
    public final void setIdentity(ConfigIdentity identity) {
        this.identity = identity;
    }

    /**
     * 设置远程配置生命周期回调
     */
    @Override
    public final void setCallback(final ConfigCallback callback) {
        // Initialization happens here, so the developer override must be set beforehand for it to
        // reach the Firebase settings; each call reinitializes the shared static helper and
        // replaces its listener.
        FirebaseRemoteConfigHelper.initialize(resProvider.getFirebaseDefaultConfigResId(),
                new FirebaseRemoteConfigHelper.RefreshListener() {
                    @Override
                    public final void onActivated() {
                        LOG.detail("");
                        // A fresh controller is created on every activation; it holds no state and
                        // reads through the helper.
                        callback.onControllerReady(new FirebaseController());
                    }

                    @Override
                    public final void onRefreshed() {
                        LOG.detail("");
                        callback.onControllerInvalidated();
                    }
                });
    }
}
