package com.welvelix.common.config;

import android.text.TextUtils;

/**
 * 远程配置 Key 的封装结构
 */
public class RemoteConfigKey {
    /**
     * 直接提供 Key 的构造方法
     */
    public RemoteConfigKey(String key) {
        this.key = key;
    }

    /**
     * 自行配置 Key 的构造方法
     *
     * @param prefix 前缀
     * @param segments key 中间的关键内容串
     */
    public RemoteConfigKey(String prefix, String[] segments) {
        this.prefix = prefix;
        this.segments = segments;
    }

    /**
     * 自行配置 Key 的构造方法
     *
     * @param prefix  前缀
     * @param segments key 中间的关键内容串
     * @param postfix  后缀
     */
    public RemoteConfigKey(String prefix, String[] segments, String postfix) {
        this.prefix = prefix;
        this.segments = segments;
        this.postfix = new String[]{postfix};
    }

    String key;
    String prefix;
    String[] segments;
    String[] postfix;

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        if (key != null) {
            builder.append("[Key: ").append(key).append("]");
        }
        if (prefix != null) {
            builder.append("[Prefix: ").append(prefix).append("]");
        }
        if (postfix != null && postfix.length > 0) {
            builder.append("[Postfix: ").append(TextUtils.join(",", postfix)).append("]");
        }
        if (segments != null && segments.length > 0) {
            builder.append("[Segments: ").append(TextUtils.join(",", segments)).append("]");
        }
        return builder.toString();
    }
}
