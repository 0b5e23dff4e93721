package com.alsato.boost.common;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Process;
import android.provider.Settings;

import androidx.core.app.NotificationManagerCompat;

import com.welvelix.common.analytics.AnalyticsManager;
import com.welvelix.common.permissionguide.PermissionGuideHelper;
import com.welvelix.common.permissionguide.PermissionGuideManager;
import com.welvelix.common.permissionguide.activity.CommonGuideDialogActivity;

/**
 * The special accesses the app asks for: notification listener, usage access and drawing over
 * other apps. A request opens the system screen for the access and, a moment later, the guide
 * dialog over it; the app's screens call {@link #showPermissionGuide} when they come back, which
 * drops a guide not shown yet.
 */
public final class PermissionHelper {

    /**
     * Guide texts (CommonGuideDialogActivity SayWhat): how to bind notification access, and how
     * to find the app in a list and switch it on.
     */
    private static final int GUIDE_BIND_NOTIFICATION = 0;
    private static final int GUIDE_FIND_AND_ENABLE = 2;

    private static final OverlayGuide overlayGuide = new OverlayGuide();

    private PermissionHelper() {
    }

    /**
     * Gives the guide dialogs the app's name and icon.
     */
    public static void init(Application application) {
        PermissionGuideManager.getInstance().init(application);
    }

    public static boolean isLollipopMr1OrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1;
    }

    public static boolean isNotificationGranted(Context context) {
        return NotificationManagerCompat.getEnabledListenerPackages(context).contains(context.getPackageName());
    }

    public static boolean isUsageGranted(Context context) {
        AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        int mode = appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), context.getPackageName());
        if (mode == AppOpsManager.MODE_DEFAULT) {
            // Left to the permission, which the user grants on the same settings screen.
            return context.checkCallingOrSelfPermission(Manifest.permission.PACKAGE_USAGE_STATS) == PackageManager.PERMISSION_GRANTED;
        }
        return mode == AppOpsManager.MODE_ALLOWED;
    }

    public static boolean isUsageAccessGranted(Context context) {
        return isUsageGranted(context);
    }

    public static boolean isOverlayGranted(Context context) {
        return overlayGuide.getGrantStatus(context) != OverlayGuide.NOT_GRANTED;
    }

    /**
     * Whether every access the app asks for is granted.
     */
    public static boolean isPermissionGranted(Context context) {
        return isNotificationGranted(context)
                && (!isLollipopMr1OrLater() || isUsageGranted(context))
                && isOverlayGranted(context);
    }

    public static void requestNotificationPermission(Activity activity) {
        activity.startActivity(new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS));
        requestGuide(activity, GUIDE_BIND_NOTIFICATION);
    }

    public static void requestUsagePermission(Activity activity) {
        activity.startActivity(new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS));
        requestGuide(activity, GUIDE_FIND_AND_ENABLE);
    }

    public static void requestOverlayPermission(Activity activity) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        activity.startActivity(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse("package:" + activity.getPackageName())));
        requestGuide(activity, GUIDE_FIND_AND_ENABLE);
    }

    /**
     * Called when one of the app's screens is back in front: the guide requested with the last
     * permission request is not shown any more.
     */
    public static void showPermissionGuide(Activity activity) {
        PermissionGuideHelper.checkPermissionGuide(activity);
    }

    public static OverlayGuide getOverlayGuide() {
        return overlayGuide;
    }

    public static void logPermissionGrant(String permission, boolean granted) {
        AnalyticsManager.getInstance().sendEvent("grant_permission",
                new AnalyticsManager.ParamsBuilder()
                        .put("permission", permission)
                        .put("result", granted ? "successful" : "failed").params);
    }

    private static void requestGuide(Activity activity, int sayWhat) {
        PermissionGuideHelper.showPermissionGuide(activity, new PermissionGuideHelper.GuideRequest(sayWhat),
                (context, request) -> CommonGuideDialogActivity.start(context, request.sayWhat));
    }

    /**
     * Drawing over other apps: granted at install before Android 6, where its state cannot be
     * read.
     */
    public static final class OverlayGuide {
        public static final int NOT_GRANTED = 0;
        public static final int GRANTED = 1;
        public static final int UNKNOWN = -1;

        public int getGrantStatus(Context context) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                return UNKNOWN;
            }
            return Settings.canDrawOverlays(context) ? GRANTED : NOT_GRANTED;
        }
    }
}
