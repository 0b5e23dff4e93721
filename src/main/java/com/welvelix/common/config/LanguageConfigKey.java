package com.welvelix.common.config;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 简单的根据语言取 RemoteConfig Key 的宿主对象
 */

public final class LanguageConfigKey extends RemoteConfigKey {
    /**
     * @param prefix   远程配置 key 前缀
     * @param segments 远程配置 key 信息段
     * @param language 语言
     * @param appId    应用标识
     */
    public LanguageConfigKey(String prefix, String[] segments, String language, String appId) {
        super(prefix, segments);
        List<String> postfix = new ArrayList<>();

        if (!TextUtils.isEmpty(language) && !TextUtils.isEmpty(appId)) {
            String postfix0 = language + "_" + appId;
            postfix.add(postfix0);
        }
        if (!TextUtils.isEmpty(language)) {
            postfix.add(language);
        }
        if (!TextUtils.isEmpty(appId)) {
            postfix.add(appId);
        }

        if (postfix.size() > 0) {
            this.postfix = postfix.toArray(new String[0]);
        }
    }
}
