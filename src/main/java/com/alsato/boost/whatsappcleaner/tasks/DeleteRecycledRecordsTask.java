/*
 * Deletes a set of RecycledFiles and their rows through RecycleBinManager on a background thread
 * and reports progress to an optional listener. The listener's onFileProcessed receives the task
 * id and the number of files when the task starts. onProgress receives the running count after
 * each file, and the listener's onStart is invoked once the run is over.
 */
package com.alsato.boost.whatsappcleaner.tasks;

import android.content.Context;

import com.alsato.boost.common.config.CollectionUtils;
import com.alsato.boost.whatsappcleaner.business.RecycleBinManager;
import com.alsato.boost.whatsappcleaner.model.RecycledFile;
import com.welvelix.common.task.BaseAsyncTask;

import java.util.Set;

/**
 * Task to delete the given [RecycledFile](s) and their records.
 */
public final class DeleteRecycledRecordsTask extends BaseAsyncTask {

    private RecycleBinManager recycleBin;
    private Set<RecycledFile> files;
    /**
     * successCount and failCount are only written in runInBackground, and their sum is the
     * progress value.
     */
    private int successCount = 0;
    private int failCount = 0;
    public DeleteRecycledRecordsListener listener;

    public interface DeleteRecycledRecordsListener {
        void onStart();
        void onFileProcessed(String taskId, int totalCount);
        void onProgress(int currentProgress);
    }

    public DeleteRecycledRecordsTask(Context context, Set<RecycledFile> files) {
        this.files = files;
        this.recycleBin = new RecycleBinManager(context);
    }

    @Override
    public void onStart() {
        if (listener != null) {
            listener.onFileProcessed(taskId, files.size());
        }
    }

    @Override
    public void onPostRun(Object result) {
        if (listener != null) {
            listener.onStart();
        }
    }

    @Override
    protected void onProgressUpdate(Object[] values) {
        Integer[] params = (Integer[]) values;
        if (listener != null) {
            files.size();
            listener.onProgress(params[0]);
        }
    }

    @Override
    public Object runInBackground(Object[] params) {
        // An empty set publishes no progress and goes straight to completion.
        if (!CollectionUtils.isEmpty(files)) {
            for (RecycledFile file : files) {
                boolean success;
                success = recycleBin.deleteRecycledFile(file);

                if (success) {
                    successCount++;
                } else {
                    failCount++;
                }
                // Published after every file, failed ones included, so the last value equals
                // files.size().
                publishProgress(new Integer[]{successCount + failCount});
            }
        }

        return null;
    }
}
