package com.alsato.boost.common.taskresult;

import android.view.View;

/**
 * Network card: opens the network analysis.
 */
public final class TaskResultBuilder$12 implements CardAction {
    final TaskResultBuilder builder;

    public TaskResultBuilder$12(TaskResultBuilder builder) {
        this.builder = builder;
    }

    @Override
    public void onClick(View view) {
        builder.openFeature("com.alsato.boost.networkanalysis.ui.activity.NetworkAnalysisMainActivity");
    }
}
