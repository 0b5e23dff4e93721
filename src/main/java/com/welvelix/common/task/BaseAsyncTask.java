package com.welvelix.common.task;

import android.os.AsyncTask;
import android.os.Handler;

import java.lang.ref.WeakReference;
import java.util.UUID;

/**
 * Registers itself in TaskRegistry under a random id while running and unregisters when it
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
        TaskRegistry.getInstance().taskMap.put(taskId, new WeakReference<>(this));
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
        TaskRegistry.getInstance().taskMap.remove(taskId);
        onFinish(result);
    }

    @Override
    public final boolean isRunning(){
        return getStatus() == AsyncTask.Status.RUNNING;
    }

    protected abstract Result runTask(Params... params);

    protected void onStart(){
        // do nothing
    };

    protected void onFinish(Result result){
        // do nothing
    };
}
