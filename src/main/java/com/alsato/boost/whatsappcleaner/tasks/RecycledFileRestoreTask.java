/*
 * Moves recycled files back to their original paths in a background task, reporting to an optional
 * listener. For each RecycledFile it locates the stored copy by uuid and renames it to sourcePath;
 * on success it deletes the database record and queues the path for a media scan in batches of up
 * to 100. A missing stored copy also loses its record but counts as a failure. Progress is the
 * count of files handled so far, published after every file.
 */
package com.alsato.boost.whatsappcleaner.tasks;

import android.annotation.SuppressLint;
import android.content.Context;

import com.alsato.boost.common.MediaStoreHelper;
import com.alsato.boost.common.RecycleBinPaths;
import com.alsato.boost.common.config.CollectionUtils;
import com.alsato.boost.whatsappcleaner.business.RecycleBinManager;
import com.alsato.boost.whatsappcleaner.model.RecycledFile;
import com.welvelix.common.task.BaseAsyncTask;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public final class RecycledFileRestoreTask extends BaseAsyncTask {
    public RestoreListener listener;
    /**
     * Both counters change only inside runInBackground, and their sum is the number of files
     * handled.
     */
    private int successCount = 0;
    private int failCount = 0;
    private Set<RecycledFile> recycledFiles;
    private RecycleBinManager recycleBin;
    @SuppressLint({"StaticFieldLeak"})
    private Context appContext;

    @Override
    protected final void onProgressUpdate(Object[] values) {
        // Holds one Integer, successes plus failures so far.
        Integer[] progressValues = (Integer[]) values;
        if (this.listener != null) {
            this.recycledFiles.size();
            this.listener.onProgressChanged(progressValues[0]);
        }
    }

    public RecycledFileRestoreTask(Context context, Set<RecycledFile> allRecycledFiles) {
        this.recycledFiles = allRecycledFiles;
        this.recycleBin = new RecycleBinManager(context);
        this.appContext = context.getApplicationContext();
    }

    @Override
    public final void onStart() {
        if (this.listener != null) {
            // The total is the set size, which the progress values count up to.
            this.listener.onRestoreStarted(this.taskId, this.recycledFiles.size());
        }
    }

    @Override
    public final void onPostRun(Object result) {
        if (this.listener != null) {
            this.listener.onRestoreFinished();
        }
    }

    @Override
    public final Object runInBackground(Object[] params) {
        // When the set is empty nothing is restored and the method returns null at once.
        if (!CollectionUtils.isEmpty(this.recycledFiles)) {
            List<String> restoredFilePaths = new ArrayList(100);
            for (RecycledFile recycledFile : this.recycledFiles) {
                File srcFile = RecycleBinPaths.getWhatsappRecycleFile(this.recycleBin.context, recycledFile.uuid);
                boolean result;
                if (srcFile.exists()) {
                    File sourceFile = new File(recycledFile.sourcePath);
                    // renameTo signals failure by returning false rather than throwing; the record
                    // is then kept, so a later restore can try the same file again.
                    if (srcFile.renameTo(sourceFile)) {
                        RecycleBinManager.logger.detail("Succeed to restore recycled photo, sourcePath: " + recycledFile.sourcePath);
                        this.recycleBin.deleteRecordFromDb(recycledFile);
                        result = true;
                    } else {
                        RecycleBinManager.logger.debug("Fail to restore recycled photo, " + srcFile.getAbsolutePath() + " -> " + recycledFile.sourcePath);
                        result = false;
                    }
                } else {
                    RecycleBinManager.logger.debug("Photo file do not exist, path: " + srcFile.getAbsolutePath() + ", uuid: " + recycledFile.uuid);
                    // The record is removed even though no file was moved, so the entry disappears
                    // from the bin and counts as a failure.
                    this.recycleBin.deleteRecordFromDb(recycledFile);
                    result = false;
                }
                if (result) {
                    this.successCount++;
                    restoredFilePaths.add(recycledFile.sourcePath);
                    // Let the media store pick up restored files in batches
                    if (restoredFilePaths.size() >= 100) {
                        // For example, 250 restored files trigger scans at 100 and 200, and the
                        // last 50 are handled by the flush after the loop.
                        MediaStoreHelper.scanFiles(this.appContext, (String[]) restoredFilePaths.toArray(new String[0]));
                        restoredFilePaths.clear();
                    }
                } else {
                    this.failCount++;
                }
                // Published after every file, success or failure, so the last value equals the set
                // size.
                publishProgress(new Integer[]{this.successCount + this.failCount});
            }
            // Scans the remaining paths that never filled a batch of 100.
            if (!restoredFilePaths.isEmpty()) {
                MediaStoreHelper.scanFiles(this.appContext, (String[]) restoredFilePaths.toArray(new String[0]));
                restoredFilePaths.clear();
            }
        }
        return null;
    }

    /**
     * onRestoreStarted gets the task id and total, onProgressChanged the number of files handled,
     * and onRestoreFinished fires from onPostRun.
     */
    public interface RestoreListener {
        void onRestoreFinished();

        void onProgressChanged(int progress);

        void onRestoreStarted(String taskId, int total);
    }
}
