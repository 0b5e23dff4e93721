/*
 * Deletes a set of recycled photos through RecycledPhotoManager on a background task. It counts
 * successes and failures per item and publishes the running number of handled items, so the
 * listener can show progress against the set size.
 */
package com.alsato.boost.similarphoto.recyclebin.task;

import android.content.Context;

import com.alsato.boost.common.config.CollectionUtils;
import com.alsato.boost.similarphoto.analysis.RecycledPhotoManager;
import com.alsato.boost.similarphoto.model.RecycledPhoto;
import com.welvelix.common.task.BaseAsyncTask;

import java.util.Set;

public class DeleteRecycleBinRecordsTask extends BaseAsyncTask {

    private RecycledPhotoManager recycleBinHelper;
    private Set<RecycledPhoto> recycleBinItems;
    private int successCount = 0;
    private int failureCount = 0;

    public DeleteListener listener;

    public DeleteRecycleBinRecordsTask(Context context, Set<RecycledPhoto> recycleBinItems) {
        this.recycleBinItems = recycleBinItems;
        this.recycleBinHelper = new RecycledPhotoManager(context);
    }

    @Override
    public void onStart() {
        if (listener != null) {
            listener.onFinished(taskId, recycleBinItems.size());
        }
    }

    @Override
    public Object runInBackground(Object[] params) {
        // An empty set skips the loop, so no progress is published and both counters stay 0.
        if (!CollectionUtils.isEmpty(recycleBinItems)) {
            for (RecycledPhoto item : recycleBinItems) {
                boolean isSuccess = recycleBinHelper.deleteRecycledPhoto(item);
                if (isSuccess) {
                    successCount++;
                } else {
                    failureCount++;
                }
                // Progress is the number handled so far, failures included: with 5 items where the
                // third fails, the values sent are 1, 2, 3, 4, 5.
                publishProgress(new Integer[]{successCount + failureCount});
            }
        }
        return null;
    }

    @Override
    public void onPostRun(Object o) {
        if (listener != null) {
            listener.onStarted();
        }
    }

    @Override
    protected void onProgressUpdate(Object[] values) {
        // Values arrive as the Integer array built in runInBackground, so the first element holds
        // the handled count.
        Integer[] progress = (Integer[]) values;
        if (listener != null) {
            recycleBinItems.size();
            listener.onProgress(progress[0]);
        }
    }

    public interface DeleteListener {
        void onStarted();

        void onProgress(int progress);

        void onFinished(String taskId, int totalSize);
    }
}
