package com.alsato.boost.common.taskresult;

import android.view.View;

/**
 * CPU cooler card: opens the CPU cooler.
 */
public final class TaskResultBuilder$9 implements CardAction {
    final TaskResultBuilder builder;

    public TaskResultBuilder$9(TaskResultBuilder builder) {
        this.builder = builder;
    }

    @Override
    public void onClick(View view) {
        builder.openFeature("com.alsato.boost.cpucooler.ui.activity.CpuCoolerActivity");
    }
}
