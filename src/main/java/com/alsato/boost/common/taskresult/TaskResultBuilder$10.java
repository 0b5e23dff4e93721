package com.alsato.boost.common.taskresult;

import android.view.View;

import android.app.Activity;

import com.alsato.boost.applock.AppLockManager;

/**
 * App lock card: opens app lock, through its setup when no lock is set yet.
 */
public final class TaskResultBuilder$10 implements CardAction {
    final TaskResultBuilder builder;

    public TaskResultBuilder$10(TaskResultBuilder builder) {
        this.builder = builder;
    }

    @Override
    public void onClick(View view) {
        if (builder.context instanceof Activity) {
            AppLockManager.startAppLock((Activity) builder.context);
        }
    }
}
