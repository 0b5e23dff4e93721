package com.alsato.boost.common.taskresult;

import android.view.View;

import android.app.Activity;

import com.alsato.boost.common.PermissionHelper;

/**
 * Permission card: asks for the first access the app still lacks (usage, notification, overlay).
 */
public final class TaskResultBuilder$8 implements CardAction {
    final TaskResultBuilder builder;

    public TaskResultBuilder$8(TaskResultBuilder builder) {
        this.builder = builder;
    }

    @Override
    public void onClick(View view) {
        if (!(builder.context instanceof Activity)) {
            return;
        }
        Activity activity = (Activity) builder.context;
        if (PermissionHelper.isLollipopMr1OrLater() && !PermissionHelper.isUsageGranted(activity)) {
            PermissionHelper.requestUsagePermission(activity);
        } else if (!PermissionHelper.isNotificationGranted(activity)) {
            PermissionHelper.requestNotificationPermission(activity);
        } else if (!PermissionHelper.isOverlayGranted(activity)) {
            PermissionHelper.requestOverlayPermission(activity);
        }
    }
}
