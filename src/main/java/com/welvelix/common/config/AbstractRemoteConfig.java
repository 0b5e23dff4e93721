package com.welvelix.common.config;

import com.welvelix.common.ThinkLog;
import com.welvelix.common.util.LocaleUtils;

import java.util.Locale;

/**
 * 远程配置存储宿主对象
 */

public abstract class AbstractRemoteConfig {

    private static final ThinkLog LOG = ThinkLog.forTag(ThinkLog.decrypt(""));
    private String appId;

    public void setAppId(String appId) {
        this.appId = appId;
    }

    /**
     * 解析远程配置 JSON 字符串的 Key 抽象接口
     *
     * @param key 远程配置 key
     * @return 远程配置映射的 JSON 对象
     */
    public abstract ConfigObject getJsonObject(RemoteConfigKey key);

    /**
     * 解析 JSON 字符串的 Key 抽象接口(带有槽位信息)
     *
     * @param prefix   远程配置 key 前缀
     * @param segments 远程配置 key 信息段
     * @return 远程配置 key 映射的 JSON 对象
     */
    public final ConfigObject getJsonObject(String prefix, String[] segments) {
        RemoteConfigKey key = buildKey(prefix, segments);
        return getJsonObject(key);
    }

    /**
     * 解析 JSON 字符串的 Key 抽象接口
     *
     * @param prefix 远程配置 key 前缀
     * @param key    远程配置 key
     * @return 远程配置 key 映射的 JSON 对象
     */
    public final ConfigObject getJsonObject(String prefix, String key) {
        RemoteConfigKey config = buildKey(prefix, key);
        return getJsonObject(config);
    }

    private RemoteConfigKey buildKey(String prefix, String key) {
        return buildKey(prefix, new String[]{key});
    }

    /**
     * 获取字符串的 Key 抽象接口
     *
     * @param key          远程配置 key
     * @param defaultValue 默认远程配置值
     * @return 远程配置 key 映射的远程配置值
     */
    public abstract String getString(RemoteConfigKey key, String defaultValue);

    /**
     * 构建远程配置 Key
     *
     * @param prefix   远程配置 key 前缀
     * @param segments 远程配置 key 信息段
     * @return 带语言和应用标识后缀的远程配置 Key
     */
    public final RemoteConfigKey buildKey(String prefix, String[] segments) {
        Locale l = LocaleUtils.getLocale();
        String lang = l.getLanguage();

        return new LanguageConfigKey(prefix, segments, lang, appId);
    }
}
