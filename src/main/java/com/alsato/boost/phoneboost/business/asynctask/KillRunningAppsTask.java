/*
 * Runs a background task that asks PhoneBoostManager.getTotalMemory for a given collection of
 * running apps, then passes that value and the collection's size to a KillTaskCallback. The caller
 * sets the callback field before the task runs, and onStart and onFinish skip it when it is null.
 */
package com.alsato.boost.phoneboost.business.asynctask;

import android.content.Context;

import com.alsato.boost.phoneboost.PhoneBoostManager;
import com.alsato.boost.phoneboost.model.RunningApp;
import com.welvelix.common.task.BaseAsyncTask;

import java.util.Collection;

public final class KillRunningAppsTask extends BaseAsyncTask {
    private Collection<RunningApp> mRunningApps;
    private PhoneBoostManager mRunningAppModule;
    public KillTaskCallback callback;

    public interface KillTaskCallback {
        void onStart();

        void onFinished(long taskResult, int killedAppCount);
    }

    public KillRunningAppsTask(Context context, Collection<RunningApp> runningApps) {
        this.mRunningAppModule = PhoneBoostManager.getInstance(context);
        this.mRunningApps = runningApps;
    }

    @Override
    public final void onStart() {
        if (this.callback != null) {
            this.callback.onStart();
        }
    }

    @Override
    public final Object runTask(Object[] params) {
        return this.mRunningAppModule.getTotalMemory(this.mRunningApps);
    }

    @Override
    public final void onFinish(Object taskResult) {
        // The cast matches the boxed long that runTask returns.
        Long killedMemory = (Long) taskResult;
        if (this.callback != null) {
            // A null collection reports zero apps instead of throwing.
            this.callback.onFinished(killedMemory, this.mRunningApps != null ? this.mRunningApps.size() : 0);
        }
    }
}
