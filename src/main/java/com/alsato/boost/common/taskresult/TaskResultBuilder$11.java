package com.alsato.boost.common.taskresult;

import android.view.View;

/**
 * Battery card: opens the battery saver.
 */
public final class TaskResultBuilder$11 implements CardAction {
    final TaskResultBuilder builder;

    public TaskResultBuilder$11(TaskResultBuilder builder) {
        this.builder = builder;
    }

    @Override
    public void onClick(View view) {
        builder.openFeature("com.alsato.boost.batterysaver.ui.activity.BatterySaverLandingActivity");
    }
}
