package com.alsato.boost.common.taskresult;

import android.view.View;

import com.alsato.boost.autoboost.core.AutoBoostSettings;

/**
 * Auto boost card: turns auto boost on.
 */
public final class TaskResultBuilder$1 implements CardAction {
    final TaskResultBuilder builder;

    public TaskResultBuilder$1(TaskResultBuilder builder) {
        this.builder = builder;
    }

    @Override
    public void onClick(View view) {
        AutoBoostSettings.setAutoBoostEnabled(builder.context, true);
    }
}
