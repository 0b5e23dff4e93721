package com.alsato.boost.common.taskresult;

import android.view.View;

/**
 * Memory card: opens the memory scan.
 */
public final class TaskResultBuilder$13 implements CardAction {
    final TaskResultBuilder builder;

    public TaskResultBuilder$13(TaskResultBuilder builder) {
        this.builder = builder;
    }

    @Override
    public void onClick(View view) {
        builder.openFeature("com.alsato.boost.phoneboost.ui.activity.ScanMemoryActivity");
    }
}
