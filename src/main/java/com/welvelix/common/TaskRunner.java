package com.welvelix.common;

import android.os.AsyncTask;

/**
 * Runs AsyncTasks on the shared thread pool instead of the default serial executor.
 */
public final class TaskRunner {

    @SafeVarargs
    public static <Params> void execute(AsyncTask<Params, ?, ?> task, Params... params) {
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
    }
}
