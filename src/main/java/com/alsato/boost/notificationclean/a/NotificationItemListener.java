/*
 * Keeps per-app notification configs in step with package changes. An install adds a config
 * through NotificationCleanManager, a removal deletes it, and a replacement changes nothing. Every
 * callback returns false.
 */
package com.alsato.boost.notificationclean.a;

import android.content.Context;

import com.alsato.boost.common.receiver.RecommendReceiverRegistry.RecommendReceiverCallback;

/**
 * 应用安装状态监听，主要用于在安装或卸载一个应用后，添加或删除对应的通知配置
 */
public final class NotificationItemListener implements RecommendReceiverCallback {
    @Override
    public final boolean onAppRemoved(Context context, String packageName, boolean isAppLaunchable) {
        // The boolean result of the delete is ignored.
        NotificationCleanManager.getInstance(context).removePackageConfig(packageName);
        return false;
    }

    @Override
    public final boolean onAppReplaced(Context context, String packageName, boolean isAppLaunchable) {
        return false;
    }

    @Override
    public final boolean onAppInstalled(Context context, String packageName, boolean isAppLaunchable) {
        NotificationCleanManager.getInstance(context).addPackageConfig(packageName);
        return false;
    }
}
