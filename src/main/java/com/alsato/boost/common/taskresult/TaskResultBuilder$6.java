package com.alsato.boost.common.taskresult;

import android.view.View;

/**
 * Notification clean card: opens the guide that turns notification cleaning on.
 */
public final class TaskResultBuilder$6 implements CardAction {
    final TaskResultBuilder builder;

    public TaskResultBuilder$6(TaskResultBuilder builder) {
        this.builder = builder;
    }

    @Override
    public void onClick(View view) {
        builder.openFeature("com.alsato.boost.notificationclean.ui.activity.NotificationCleanGuideActivity");
    }
}
