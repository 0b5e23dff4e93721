package com.welvelix.common.task;

import android.os.AsyncTask;
import android.os.Handler;

import java.lang.ref.WeakReference;
import java.util.UUID;

/**
 * Registers itself in TaskManager under a random id while running and unregisters when it
 * finishes, cancelled or not, so the registry only holds live tasks.
 */
public abstract class BaseAsyncTask<Params, Progress, Result> extends AsyncTask<Params,Progress,Result> implements TaskListener {

    protected String taskId;
    private Handler handler;

    protected BaseAsyncTask(){
        taskId = UUID.randomUUID().toString();
    }

    @Override
    protected final void onPreExecute(){
        // Held weakly, so a registry entry alone does not keep the task reachable.
        TaskManager.getInstance().listeners.put(taskId, new WeakReference<>(this));
        // Created in onPreExecute, on the main thread, so runnables posted from doInBackground run
        // there.
        handler = new Handler();
        onStart();
    }

    @Override
    protected final Result doInBackground(final Params... params){
        // Runs on the worker thread. onFinish gets this result even if the task was cancelled
        // meanwhile.
        final Result result = runTask(params);
        if(isCancelled()){
            // A cancelled task still has to be unregistered on the main thread
            handler.post(new Runnable() {
                @Override
                public final void run() {
                    onPostExecute(result);
                }
            });
        }
        return result;
    }

    @Override
    protected final void onPostExecute(final Result result){
        TaskManager.getInstance().listeners.remove(taskId);
        onFinish(result);
    }

    @Override
    public final boolean isRunning(){
        return getStatus() == AsyncTask.Status.RUNNING;
    }

    /**
     * Starts the task on the shared thread pool, so tasks run side by side.
     */
    @SafeVarargs
    public static <P> void runTask(BaseAsyncTask<P, ?, ?> task, P... params) {
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
    }

    /**
     * The work of the task. Subclasses override this or runInBackground.
     */
    protected Result runTask(Params... params) {
        return runInBackground(params);
    }

    protected Result runInBackground(Params... params) {
        return null;
    }

    protected void onStart(){
        // do nothing
    };

    /**
     * Subclasses override this or one of the hooks it passes the result on to.
     */
    protected void onFinish(Result result){
        onPostRun(result);
    }

    protected void onPostRun(Result result) {
        onTaskFinished(result);
    }

    protected void onTaskFinished(Result result) {
        onComplete(result);
    }

    protected void onComplete(Result result) {
        // do nothing
    }
}
