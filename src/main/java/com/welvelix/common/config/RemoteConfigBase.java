/*
 * Reads typed values from whichever RemoteConfigController has been installed. Each getter checks
 * isReady and turns the RemoteConfigKey into a real key through ConfigKeyResolver, whose checker
 * asks the controller. It then fetches the raw string and lets ConfigValueParser convert it,
 * returning the caller's default at any failed step. JSON objects are parsed, with a URL-decoded
 * retry, and cached per key until the caches are cleared. The controller, parser, resolver and
 * value store are assigned from outside, as RemoteConfigManager's callback does.
 */
package com.welvelix.common.config;

import android.content.Context;
import android.text.TextUtils;

import com.welvelix.common.ThinkLog;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 远程配置获取类
 */
public class RemoteConfigBase extends AbstractRemoteConfig {
    public static final ThinkLog LOG = ThinkLog.forTag(ThinkLog.decrypt(""));

    /**
     * 某个 Config 工具提供者，用于封装获取远程配置方式细节
     */
    public volatile RemoteConfigController controller;

    /**
     * 决定了该怎么解析远程配置
     */
    volatile ConfigValueParser settings;

    /**
     * 远程配置 Key 的解析器
     */
    volatile ConfigKeyResolver keyResolver;

    /**
     * 远程配置的存取器
     */
    ConfigResolver valueStore;

    /**
     * JSON 对象远程配置缓存
     */
    Map<String, ConfigObject> jsonCache = new HashMap<>();

    /**
     * Cleared together with jsonCache when the controller is invalidated.
     */
    Map<String, ConfigArray> valueCache = new HashMap<>();

    /**
     * 是否是一个 Config Key
     */
    final ConfigKeyResolver.KeyChecker keyChecker = new ConfigKeyResolver.KeyChecker() {
        // Reads the controller field at call time, so it follows a replaced controller; it is only
        // reached after isReady confirmed a controller.
        @Override
        public final boolean hasKey(String key) {
            return controller.hasValue(key);
        }
    };

    /**
     * 获取远程配置布尔值
     * <p>保证异步初始化到 Config 对象的时候是可用的
     *
     * @param configKey    Config Key
     * @param defaultValue 默认值
     * @return 远程配置布尔值
     */
    public final boolean getBoolean(RemoteConfigKey configKey, boolean defaultValue) {
        if (!this.isReady()) {
            LOG.info("getBooleanWithYesOrNo. RemoteConfigController is not ready, return default. Key: "
                    + configKey + ", defaultValue: " + defaultValue);
            return defaultValue;
        }

        // A null or empty resolved key means no candidate exists, so the default is returned
        // without asking the controller.
        String realKey = keyResolver.resolveKey(configKey);
        if (TextUtils.isEmpty(realKey)) {
            return defaultValue;
        }
        String valueString = controller.getValue(realKey);
        // The parser converts the raw string and decides when the default applies.
        return settings.getBoolean(valueString, defaultValue);
    }

    /**
     * 获取远程配置长整型数值
     * <p>保证异步初始化到 Config 对象的时候是可用的
     *
     * @param configKey    Config Key
     * @param defaultValue 默认值
     * @return 远程配置长整型数值
     */
    public final long getLong(RemoteConfigKey configKey, long defaultValue) {
        if (!this.isReady()) {
            LOG.info("getTime. RemoteConfigController is not ready, return default. Key: " + configKey + ", defaultValue: " + defaultValue);
            return defaultValue;
        }

        String realKey = keyResolver.resolveKey(configKey);
        if (TextUtils.isEmpty(realKey)) {
            return defaultValue;
        }

        String valueString = controller.getValue(realKey);
        return settings.getLong(valueString, defaultValue);
    }

    /**
     * {@inheritDoc}
     * <p>保证异步初始化到 Config 对象的时候是可用的
     */
    @Override
    public final String getString(RemoteConfigKey configKey, String defaultValue) {
        if (!this.isReady()) {
            LOG.info("getString. RemoteConfigController is not ready, return default. Key: "
                    + configKey + ", defaultValue:" + defaultValue);
            return defaultValue;
        }

        String realKey = keyResolver.resolveKey(configKey);
        if (TextUtils.isEmpty(realKey)) {
            return defaultValue;
        }

        String valueString = controller.getValue(realKey);
        return settings.getString(valueString, defaultValue);
    }

    /**
     * @return 包装后的远程配置 JSON 对象
     */
    public final ConfigObject wrapJsonObject(JSONObject jsonObject) {
        // Uses valueStore as installed; before installation it is null.
        return new ConfigObject(jsonObject, valueStore);
    }

    /**
     * @return 某个 Config 工具提供者是否已经准备就绪，远程配置是否也准备完毕
     */
    public final boolean isReady() {
        // All three fields must be installed and the controller ready; valueStore is not part of
        // this check.
        return controller != null && controller.isReady() && settings != null && keyResolver != null;
    }

    /**
     * @return 获取当前远程配置版本号
     */
    public final String getVersionId() {
        if (!this.isReady()) {
            LOG.info("getVersionId. RemoteConfigController is not ready, return default");
            // Callers receive null, not a default, before readiness.
            return null;
        }
        return controller.getVersionId();
    }

    public static boolean isTestEnabled(Context ctx) {
        return RemoteConfigTestFlags.isTestEnabled(ctx);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final ConfigObject getJsonObject(RemoteConfigKey configKey) {
        if (!this.isReady()) {
            LOG.info("getRawJSONObject. RemoteConfigController is not ready, return default");
            return null;
        }

        // 取未经解析的原始远程配置值
        String json;
        if (!this.isReady()) {
            LOG.info("getString. RemoteConfigController is not ready, return default. Key: " + configKey);
            json = null;
        } else {
            String realKey = keyResolver.resolveKey(configKey);
            if (!TextUtils.isEmpty(realKey)) {
                json = controller.getValue(realKey);
            } else {
                json = null;
            }
        }
        if (json == null) {
            return null;
        }

        // The cache is keyed by the RemoteConfigKey description, which includes the language and
        // app postfix, not by the resolved key. It is consulted only after a raw value is found,
        // so a value that disappeared yields null even if a parsed object is cached.
        String key = configKey.toString();
        if (jsonCache.containsKey(key)) {
            return jsonCache.get(key);
        }

        JSONObject jsonObject = null;
        // Values that fail to parse are URL-decoded as UTF-8 and parsed again, so %7B%7D becomes
        // {} and parses.
        try {
            jsonObject = new JSONObject(json);
        } catch (JSONException e) {
            try {
                json = URLDecoder.decode(json, "UTF-8");
                jsonObject = new JSONObject(json);
            } catch (JSONException | UnsupportedEncodingException e1) {
                // Failures are not cached, so the next call parses again.
                LOG.error(e);
                return null;
            }
        }

        ConfigObject config = new ConfigObject(jsonObject, valueStore);
        jsonCache.put(key, config);
        return config;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void setAppId(String appId) {
        // valueStore must already be set, since its configName is updated here too.
        super.setAppId(appId);
        valueStore.configName = appId;
    }
}
