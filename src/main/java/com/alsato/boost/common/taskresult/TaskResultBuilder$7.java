package com.alsato.boost.common.taskresult;

import android.view.View;

/**
 * Toolbar card: opens the toolbar settings.
 */
public final class TaskResultBuilder$7 implements CardAction {
    final TaskResultBuilder builder;

    public TaskResultBuilder$7(TaskResultBuilder builder) {
        this.builder = builder;
    }

    @Override
    public void onClick(View view) {
        builder.openFeature("com.alsato.boost.toolbar.ui.activity.ToolbarSettingActivity");
    }
}
