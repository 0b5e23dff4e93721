/*
 * Starts services in ways meant to avoid the background-start limits that Android applies from 8.0
 * on. startServiceSafely chooses a route from the API level and the current state. It uses a
 * foreground start when asked. Otherwise it does a plain start only when the app holds
 * notification-listener access, when residentServiceClass is already running in the foreground, or
 * after first starting that class as a foreground service. residentServiceClass is a public field
 * that callers set; when it is null and neither of the other conditions holds, nothing is started.
 */
package com.welvelix.common.util;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import com.welvelix.common.ExceptionReporter;
import com.welvelix.common.ThinkLog;

import java.util.List;
import java.util.Set;

public class ServiceStarter {

    /**
     * The static instance keeps only the application context taken in the constructor, not the
     * caller's own context.
     */
    @SuppressLint("StaticFieldLeak")
    private static ServiceStarter instance;
    private static final ThinkLog logger = ThinkLog.getLogger(ServiceStarter.class);
    private Context appContext;

    private ActivityManager activityManager;

    /**
     * Null turns off both the running check and the resident-service fallback.
     */
    public Class residentServiceClass;

    /**
     * Double-checked lazy creation; the first caller's context builds the instance, and later
     * context arguments are ignored.
     */
    public static ServiceStarter getInstance(Context context) {
        if (instance == null) {
            synchronized (ServiceStarter.class) {
                if (instance == null) {
                    instance = new ServiceStarter(context);
                }
            }
        }
        return instance;
    }

    private ServiceStarter(Context context) {
        this.appContext = context.getApplicationContext();
        activityManager = (ActivityManager) appContext.getSystemService(Context.ACTIVITY_SERVICE);
    }

    /**
     * 安全地启动服务
     * @param service 要启动服务intent
     * @param stopWithNotification 为true时以前台服务方式启动
     */
    public final boolean startServiceSafely(Intent service, boolean stopWithNotification) {
        logger.detail("==> startService");

        // Android 8.0 以下直接启动
        if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return startServiceQuietly(appContext, service);
        }

        // 以前台服务方式启动
        if (stopWithNotification) {
            // The started service must then call startForeground, as Android requires after
            // startForegroundService; this branch returns true without catching failures.
            ContextCompat.startForegroundService(appContext, service);
            return true;
        }

        // Check the privilege to access the notifications
        if (isNotificationListenerEnabled()) {
            logger.detail("has notification access permission already");
            return startServiceQuietly(appContext, service);
        }

        // Check whether the resident service is currently running
        if (isResidentServiceRunning()) {
            logger.detail("Resident service is currently running");
            return startServiceQuietly(appContext, service);
        }

        // Try to start the resident service
        if (residentServiceClass != null) {
            logger.detail("Start resident service first");
            // Starts the resident service in the foreground with a fixed action, then starts the
            // requested service, which still goes through startServiceQuietly in case the system
            // rejects it.
            ContextCompat.startForegroundService(
                    appContext,
                    new Intent(appContext, residentServiceClass).setAction("action_start_resident_service")
            );
            return startServiceQuietly(appContext, service);
        }


        // Reached on 8.0+ with no foreground flag, no listener access and no residentServiceClass;
        // nothing is started.
        return false;
    }

    private static boolean startServiceQuietly(Context context, Intent intent) {
        try {
            context.startService(intent);
            return true;
        } catch (IllegalStateException e) {
            logger.error(e);
            ExceptionReporter.getInstance().reportException(e);
            return false;
        }
    }

    /**
     * 判断是否常驻服务已经运行
     * @return 如果没有运行返回false
     */
    private boolean isResidentServiceRunning() {
        if (residentServiceClass == null) {
            return false;
        }
        List<ActivityManager.RunningServiceInfo> runningServices = activityManager.getRunningServices(Integer.MAX_VALUE);
        for (ActivityManager.RunningServiceInfo runningServiceInfo : runningServices) {
            logger.detail("Running service: " + runningServiceInfo.service.getClassName());
            // Only a foreground instance with exactly that class name counts; a background-only
            // instance is treated as not running.
            if (runningServiceInfo.foreground
                    && residentServiceClass.getName().equals(runningServiceInfo.service.getClassName()) ) {
                return true;
            }
        }
        return false;
    }

    /**
     * 判断通知权限是否开启
     * @return 如果开启返回true
     */
    private boolean isNotificationListenerEnabled() {
        // Access counts as enabled only when this app's own package is among the enabled
        // notification-listener packages.
        Set<String> enabledNotificationListeners = NotificationManagerCompat.getEnabledListenerPackages(appContext);
        for (String packageName : enabledNotificationListeners) {
            if (packageName.equals(appContext.getPackageName())) {
                return true;
            }
        }
        return false;
    }
}
