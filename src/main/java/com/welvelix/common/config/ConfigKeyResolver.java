/*
 * Maps a RemoteConfigKey to a key that actually exists in remote config. An explicit key is
 * returned as is. Otherwise the non-empty segments are joined with underscores and prefixed, and
 * each candidate is tried first with each postfix and then bare. The last segment is dropped on
 * each round until the KeyChecker accepts a candidate. Without a checker nothing resolves.
 */
package com.welvelix.common.config;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 远程配置 Key 解析器
 */
public final class ConfigKeyResolver {
    /**
     * 判断远程配置是否含有某个远程配置 key
     */
    public interface KeyChecker {
        /**
         * 判断远程配置是否含有当前的 {@param key} 对应的远程配置
         */
        boolean hasKey(String key);
    }

    /**
     * Leaves the checker null, so the instance form of resolveKey always returns null.
     */
    public ConfigKeyResolver() {

    }

    public ConfigKeyResolver(KeyChecker keyChecker) {
        this.keyChecker = keyChecker;
    }

    /**
     * 远程配置 Key 检查器
     */
    private KeyChecker keyChecker;

    /**
     * 根据一些配置信息解析出 key
     *
     * @param config 包含了 prefix,key,segments,postfix
     * @return 根据一定的规则生成被远程配置的 key
     */
    final String resolveKey(RemoteConfigKey config) {
        return resolveKey(config, keyChecker);
    }

    /**
     * 根据一些配置信息解析出 key
     *
     * @param config  包含了 prefix,key,segments,postfix
     * @param checker Key 检查对象
     * @return 根据一定的规则生成被远程配置的 key
     */
    static String resolveKey(RemoteConfigKey config, KeyChecker checker) {
        // A missing checker yields null even when an explicit key is set.
        if (checker == null) {
            return null;
        }

        String key = config.key;
        if (!TextUtils.isEmpty(key)) {
            return key;
        }

        String[] segments = filterEmpty(config.segments);
        // 没有设置 segments 直接返回
        if (segments == null || segments.length <= 0) {
            return null;
        }

        String prefix = config.prefix;
        String[] postfix = config.postfix;
        // Example: prefix p, segments a and b, postfix en: tries p_a_b_en, p_a_b, p_a_en, p_a,
        // then returns null when i reaches 0 and the joined key is empty.
        for (int i = segments.length; i >= 0; i--) {
            key = "";
            // 把 key 用 "_" 拼接起来
            for (int j = 0; j < i; j++) {
                // Segments can be null here because filterEmpty reuses the input array, and
                // toArray sets the slot after the last kept element to null.
                if (TextUtils.isEmpty(segments[j])) {
                    continue;
                }
                if (!TextUtils.isEmpty(key)) {
                    key += "_";
                }
                key += segments[j];
            }
            if (TextUtils.isEmpty(key)) {
                return null;
            }
            // 加前缀
            if (!TextUtils.isEmpty(prefix)) {
                key = prefix + "_" + key;
            }
            if (postfix != null && postfix.length > 0) {
                for (String s : postfix) {
                    String tmpKey = key + "_" + s;
                    if (checker.hasKey(tmpKey)) {
                        return tmpKey;
                    }
                }
            }
            if (checker.hasKey(key)) {
                return key;
            }
        }
        return null;
    }

    /**
     * 过滤为空字符串的 key
     *
     * @param segments key 构成段
     * @return 过滤后的 key 构成段
     */
    private static String[] filterEmpty(String[] segments) {
        if (segments == null || segments.length <= 0) {
            return null;
        }

        // A single non-empty segment comes back as the same array, without copying.
        if (segments.length == 1) {
            return TextUtils.isEmpty(segments[0]) ? null : segments;
        }

        List<String> result = new ArrayList<>();
        for (String segment : segments) {
            if (!TextUtils.isEmpty(segment)) {
                result.add(segment);
            }
        }
        return result.toArray(segments);
    }
}
