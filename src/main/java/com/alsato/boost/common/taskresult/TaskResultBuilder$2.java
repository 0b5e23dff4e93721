package com.alsato.boost.common.taskresult;

import android.view.View;

/**
 * Similar-photos card: opens the similar-photo scan.
 */
public final class TaskResultBuilder$2 implements CardAction {
    final TaskResultBuilder builder;

    public TaskResultBuilder$2(TaskResultBuilder builder) {
        this.builder = builder;
    }

    @Override
    public void onClick(View view) {
        builder.openFeature("com.alsato.boost.similarphoto.ui.activity.SimilarPhotoMainActivity");
    }
}
