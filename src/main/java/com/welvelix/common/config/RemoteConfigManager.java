/*
 * Exposes one lazily created RemoteConfigBase instance and the callback that installs or resets
 * its components as the provider reports readiness or invalidation.
 */
package com.welvelix.common.config;

public class RemoteConfigManager extends RemoteConfigBase {
    private static RemoteConfigManager sInstance;

    public static RemoteConfigManager getInstance() {
        // Double-checked locking creates the instance once under the class lock.
        if (RemoteConfigManager.sInstance == null) {
            synchronized (RemoteConfigManager.class) {
                if (RemoteConfigManager.sInstance == null) {
                    RemoteConfigManager.sInstance = new RemoteConfigManager();
                }
            }
        }
        return RemoteConfigManager.sInstance;
    }

    /**
     * Installs the controller, parser and resolvers on the manager when the provider is ready, and
     * clears the caches when it is invalidated.
     */
    public static final class ConfigReadyCallback implements ConfigCallback {
        final RemoteConfigManager base;
        final ConfigIdentity identity;
        final ActivationListener listener;

        public ConfigReadyCallback(RemoteConfigManager base, ConfigIdentity identity, ActivationListener listener) {
            this.base = base;
            this.identity = identity;
            this.listener = listener;
        }

        @Override
        public final void onControllerReady(RemoteConfigController controller) {
            // The parser gets the identity's version code and the controller's default value.
            ConfigValueParser settings = new ConfigValueParser(identity.getVersionCode(), controller.getDefaultValue());
            RemoteConfigBase manager = RemoteConfigManager.getInstance();
            String appName = identity.getAppName();
            manager.controller = controller;
            manager.settings = settings;
            // isReady turns true once the resolver is set, just before valueStore and the app id
            // are assigned.
            manager.keyResolver = new ConfigKeyResolver(manager.keyChecker);
            // Must precede setAppId, which writes the value store's configName.
            manager.valueStore = new ConfigResolver(manager.settings, appName);
            manager.setAppId(appName);
            // The listener runs only after every component is installed.
            listener.onActivated();
        }

        @Override
        public final void onControllerInvalidated() {
            // Invalidation before readiness is ignored; afterwards both caches are emptied so the
            // next JSON read reparses fresh values.
            if (RemoteConfigManager.getInstance().isReady()) {
                RemoteConfigBase manager = RemoteConfigManager.getInstance();
                manager.jsonCache.clear();
                manager.valueCache.clear();
                listener.onCleared();
            }
        }
    }
}
