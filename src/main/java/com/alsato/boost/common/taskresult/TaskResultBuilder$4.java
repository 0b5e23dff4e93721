package com.alsato.boost.common.taskresult;

import android.view.View;

/**
 * App manager card: opens the app manager.
 */
public final class TaskResultBuilder$4 implements CardAction {
    final TaskResultBuilder builder;

    public TaskResultBuilder$4(TaskResultBuilder builder) {
        this.builder = builder;
    }

    @Override
    public void onClick(View view) {
        builder.openFeature("com.alsato.boost.appmanager.ui.activity.AppManagerActivity");
    }
}
