/*
 * Moves recycled photos from the recycle bin folder back to their recorded source paths on a
 * background task. Each database record is deleted once its file is restored or found missing.
 * Restored paths go to MediaStoreHelper.scanFiles in batches of 100, and the running count of
 * handled items is published as progress.
 */
package com.alsato.boost.similarphoto.recyclebin.task;

import android.annotation.SuppressLint;
import android.content.Context;

import com.alsato.boost.common.MediaStoreHelper;
import com.alsato.boost.common.RecycleBinPaths;
import com.alsato.boost.common.config.CollectionUtils;
import com.alsato.boost.similarphoto.analysis.RecycledPhotoManager;
import com.alsato.boost.similarphoto.model.RecycledPhoto;
import com.welvelix.common.task.BaseAsyncTask;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class RestoreFilesTask extends BaseAsyncTask {

    @SuppressLint("StaticFieldLeak")
    private Context context;

    private RecycledPhotoManager recycleBinHelper;
    private Set<RecycledPhoto> items;
    private int restoredCount = 0;
    private int failedCount = 0;

    public RestoreFilesListener listener;

    public RestoreFilesTask(Context context, Set<RecycledPhoto> recycledPhotos) {
        this.items = recycledPhotos;
        this.recycleBinHelper = new RecycledPhotoManager(context);
        this.context = context.getApplicationContext();
    }

    @Override
    public void onStart() {
        if (listener != null) {
            listener.onFinished(taskId, items.size());
        }
    }

    @Override
    public Object runInBackground(Object[] params) {
        // An empty set skips all work, so no progress is published and no scan runs.
        if (!CollectionUtils.isEmpty(items)) {
            List<String> paths = new ArrayList<>(100);

            for (RecycledPhoto item : items) {
                // Move the recycled file back to its source path
                File file = RecycleBinPaths.getRecycledFile(recycleBinHelper.context, item.uuid);
                boolean isSuccess;
                if (file.exists()) {
                    // renameTo returns false instead of throwing, so a missing target folder or a
                    // target on another filesystem ends in the failure branch. That leaves both
                    // the record and the recycled file in place.
                    if (file.renameTo(new File(item.sourcePath))) {
                        RecycledPhotoManager.LOG.info("Succeed to restore recycled photo, sourcePath: "
                                + item.sourcePath);
                        // The record is removed only after the file is back, so a failed rename
                        // never loses the link between the uuid and the source path.
                        recycleBinHelper.deleteRecordFromDb(item);
                        isSuccess = true;
                    } else {
                        RecycledPhotoManager.LOG.error("Fail to restore recycled photo, "
                                + file.getAbsolutePath() + " -> " + item.sourcePath);
                        isSuccess = false;
                    }
                } else {
                    RecycledPhotoManager.LOG.error("Photo file do not exist, path: "
                            + file.getAbsolutePath() + ", uuid: " + item.uuid);
                    // With no file left to restore, the orphaned record is deleted, yet the item
                    // still counts as a failure.
                    recycleBinHelper.deleteRecordFromDb(item);
                    isSuccess = false;
                }

                if (isSuccess) {
                    restoredCount++;

                    paths.add(item.sourcePath);
                    // Flushing at 100 bounds each scan call: 230 restored files give scans of 100
                    // and 100, then 30 after the loop.
                    if (paths.size() >= 100) {
                        MediaStoreHelper.scanFiles(context, paths.toArray(new String[0]));
                        paths.clear();
                    }

                } else {
                    failedCount++;
                }

                // Progress counts failures too, so the last value equals the number of items
                // processed.
                publishProgress(new Integer[]{restoredCount + failedCount});
            }

            if (!paths.isEmpty()) {
                MediaStoreHelper.scanFiles(context, paths.toArray(new String[0]));
                paths.clear();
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
        // The first element holds restoredCount + failedCount as it stood when published.
        Integer[] progress = (Integer[]) values;
        if (listener != null) {
            items.size();
            listener.onProgress(progress[0]);
        }
    }

    public interface RestoreFilesListener {
        void onStarted();

        void onProgress(int progress);

        void onFinished(String taskId, int totalSize);
    }
}
