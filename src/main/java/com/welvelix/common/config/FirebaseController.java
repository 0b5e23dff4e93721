/*
 * Implements RemoteConfigController by delegating every call to the static
 * FirebaseRemoteConfigHelper.
 */
package com.welvelix.common.config;

import android.text.TextUtils;

public final class FirebaseController implements RemoteConfigController {
    /**
     * 是否准备完毕
     */
    @Override
    public final boolean isReady() {
        return FirebaseRemoteConfigHelper.isReady();
    }

    /**
     * 是否含有 {@param key} 对应的远程配置值
     */
    @Override
    public final boolean hasValue(String key) {
        // Only the empty string, which getDefaultValue also returns, counts as missing; a null
        // from a not-ready helper counts as present.
        return !TextUtils.equals(FirebaseRemoteConfigHelper.getString(key), "");
    }

    /**
     * 通过 {@param key} 获取相应的远程配置值
     */
    @Override
    public final String getValue(String key) {
        return FirebaseRemoteConfigHelper.getString(key);
    }

    /**
     * 刷新远程配置
     */
    @Override
    public final void refresh() {
        FirebaseRemoteConfigHelper.refresh();
    }

    /**
     * 获取远程配置版本号
     */
    @Override
    public final String getVersionId() {
        // The version is the helper's long value rendered as decimal text, 0 when it is not ready.
        return String.valueOf(FirebaseRemoteConfigHelper.getDefaultLong());
    }

    /**
     * 获取默认值
     */
    @Override
    public final String getDefaultValue() {
        return "";
    }
}
