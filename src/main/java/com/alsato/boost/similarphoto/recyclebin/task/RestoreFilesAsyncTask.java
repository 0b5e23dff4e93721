/*
 * Runs a SimilarPhotoFinder scan on a background task and relays its callbacks to a
 * RestoreListener. Cancellation is read from this task, and scan counts go through
 * publishProgress. The finished result's groups and total size are delivered in onPostRun. The
 * finder reference is released once find returns.
 */
package com.alsato.boost.similarphoto.recyclebin.task;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;

import com.alsato.boost.similarphoto.analysis.SimilarPhotoFinder;
import com.alsato.boost.similarphoto.model.PhotoGroup;
import com.welvelix.common.task.BaseAsyncTask;

import java.util.List;

/**
 * Runs the similar photo finder in background and reports its progress and result.
 */
public final class RestoreFilesAsyncTask extends BaseAsyncTask {

    @SuppressLint("StaticFieldLeak")
    private SimilarPhotoFinder worker;
    private Handler handler = new Handler();

    public RestoreListener listener;

    public RestoreFilesAsyncTask(Context context) {
        worker = new SimilarPhotoFinder(context, new SimilarPhotoFinder.FinderListener() {
            @Override
            public boolean isCancelled() {
                // Lets the finder see this task's cancelled state.
                return RestoreFilesAsyncTask.this.isCancelled();
            }

            @Override
            public void onScanComplete() {
                // Posted through a Handler created with the constructing thread's looper, so
                // onPrepared runs on that thread rather than the finder's.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onPrepared();
                        }
                    }
                });
            }

            @Override
            public void onProgress(int scannedCount, int matchedCount) {
                // Both counts travel in one array, scanned count first and matched count second,
                // and onProgressUpdate reads them in that order.
                publishProgress(new Integer[]{scannedCount, matchedCount});
            }

            @Override
            public void onGroupsFound(List<PhotoGroup> groups) {
                // Unlike onScanComplete, this calls the listener directly on whatever thread the
                // finder invokes it from.
                if (listener != null) {
                    listener.onRestored(groups);
                }
            }

            @Override
            public void onBitmapResized() {
                if (listener != null) {
                    listener.onCompleted();
                }
            }
        });
    }

    @Override
    public void onStart() {
        if (listener != null) {
            listener.onStarted();
        }
    }

    @Override
    public Object runInBackground(Object[] params) {
        SimilarPhotoFinder.FindResult result = worker.find();
        // Clearing the reference after the scan lets the finder be collected while the task object
        // still exists.
        worker = null;
        return result;
    }

    @Override
    protected void onProgressUpdate(Object[] values) {
        Integer[] progress = (Integer[]) values;
        if (listener != null) {
            listener.onProgress(progress[0], progress[1]);
        }
    }

    @Override
    public void onPostRun(Object o) {
        // The result is runInBackground's return value; its totalSize is passed on as photoSize.
        SimilarPhotoFinder.FindResult result = (SimilarPhotoFinder.FindResult) o;
        if (listener != null) {
            listener.onFinished(result.groups, result.totalSize);
        }
    }

    public interface RestoreListener {
        void onStarted();

        void onRestored(List<PhotoGroup> groups);

        void onFinished(List<PhotoGroup> groups, long photoSize);

        void onProgress(int progress, int duplicatesSize);

        void onPrepared();

        void onCompleted();
    }
}
