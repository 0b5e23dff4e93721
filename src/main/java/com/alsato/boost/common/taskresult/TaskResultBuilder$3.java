package com.alsato.boost.common.taskresult;

import android.view.View;

/**
 * Storage card: opens the junk scan.
 */
public final class TaskResultBuilder$3 implements CardAction {
    final TaskResultBuilder builder;

    public TaskResultBuilder$3(TaskResultBuilder builder) {
        this.builder = builder;
    }

    @Override
    public void onClick(View view) {
        builder.openFeature("com.alsato.boost.junkclean.ui.activity.ScanJunkActivity");
    }
}
