/*
 * Package-change callback that, on a fresh install, may ask the user whether to lock the new app;
 * removals and replacements are ignored. tryShowRecommendDialog checks three config gates and
 * resolves a display label. It then posts the dialog launch to the handler built in the
 * constructor and returns true once the launch is queued.
 */
package com.alsato.boost.applock.business;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.text.TextUtils;

import com.alsato.boost.applock.config.LockConfig;
import com.alsato.boost.applock.ui.activity.RecommendToLockDialogActivity;
import com.alsato.boost.common.receiver.RecommendReceiverRegistry;
import com.welvelix.common.ThinkLog;

public class RecommendToLockPrompter implements RecommendReceiverRegistry.RecommendReceiverCallback {
    private static final ThinkLog logger = ThinkLog.getLogger(RecommendToLockPrompter.class);
    private Handler handler;

    public RecommendToLockPrompter() {
        // new Handler() binds to the Looper of the constructing thread, so this object must be
        // built on a thread that has one, and the dialog launch later runs there.
        handler = new Handler();
    }

    @Override
    public final boolean onAppRemoved(Context context, String packageName, boolean isReplacing) {
        return false;
    }

    @Override
    public final boolean onAppInstalled(Context context, String packageName, boolean isReplacing) {
        // Installs that replace an existing package (isReplacing true) stop here before any
        // prompt.
        return !isReplacing && tryShowRecommendDialog(context, packageName);
    }

    @Override
    public final boolean onAppReplaced(Context context, String packageName, boolean isReplacing) {
        return false;
    }

    private boolean tryShowRecommendDialog(final Context context, final String packageName) {
        // 是否开启了，Hint提示，来自于相关开关的控制
        if (!LockConfig.isLockNewAppsHintEnabled(context)) {
            return false;
        }

        // 这里要过滤自己的包名
        if (context.getPackageName().equals(packageName)) {
            return false;
        }

        // 是否开启了AppLock
        if (!LockConfig.isLockEnabled(context)) {
            return false;
        }

        // 弹出Dialog、提示一下是否要锁定新安装的应用
        PackageManager packageManager = context.getApplicationContext().getPackageManager();
        String appName = null;
        try {
            ApplicationInfo newAppApplicationInfo = packageManager.getApplicationInfo(packageName, 0);
            CharSequence appCharSequence = packageManager.getApplicationLabel(newAppApplicationInfo);
            appName = appCharSequence.toString();
        } catch (Exception e) {
            logger.error(e);
        }

        // If the label lookup throws or yields an empty label, the dialog shows "?" as the name.
        final String displayName = TextUtils.isEmpty(appName) ? "?" : appName;
        handler.post(new Runnable() {
            @Override
            public void run() {
                Context appContext = context.getApplicationContext();

                Intent intent = new Intent(appContext, RecommendToLockDialogActivity.class);
                intent.putExtra("app_name", displayName);
                intent.putExtra("package_name", packageName);
                // Starting from the application context rather than an Activity requires
                // FLAG_ACTIVITY_NEW_TASK.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                appContext.startActivity(intent);
            }
        });
        return true;
    }
}
