/*
 * Persists, per permission group, whether the user chose not to be asked again, in a preference
 * file named runtime_permission; every flag reads false until it is set.
 */
package com.welvelix.common.runtimepermissionguide.request;

import android.content.Context;

import com.welvelix.common.PreferenceStore;
import com.welvelix.common.runtimepermissionguide.model.PermissionGroup;

/**
 * 持久化存储Permission Group的状态
 */
public final class PermissionDenialStore {

    private static final PreferenceStore store = new PreferenceStore("runtime_permission");

    public static boolean isAlwaysDenied(Context context, PermissionGroup group) {
        return store.getBoolean(context, buildKey(group.id), false);
    }

    public static boolean setAlwaysDenied(Context context, PermissionGroup group, boolean isAlwaysDenied) {
        return store.putBoolean(context, buildKey(group.id), isAlwaysDenied);
    }

    private static String buildKey(String permissionGroupId) {
        // String.valueOf turns a null id into the text null, so all such groups share one key.
        return "choose_always_denied_".concat(String.valueOf(permissionGroupId));
    }
}
