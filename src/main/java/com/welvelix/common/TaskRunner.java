package com.welvelix.common;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

/**
 * Runs AsyncTasks on the shared thread pool instead of the default serial executor, and runnables
 * on the main thread.
 */
public final class TaskRunner {

    @SafeVarargs
    public static <Params> void execute(AsyncTask<Params, ?, ?> task, Params... params) {
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
    }

    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    /**
     * Runs the runnable on the main thread: at once when called there, else posted.
     */
    public static void run(Runnable runnable) {
        ThreadHelper.runOnUiThread(runnable);
    }

    /**
     * Posts the runnable to the main thread, even when called there.
     */
    public static void post(Runnable runnable) {
        MAIN_HANDLER.post(runnable);
    }

    public static void post(Runnable runnable, long delayMillis) {
        MAIN_HANDLER.postDelayed(runnable, delayMillis);
    }
}
