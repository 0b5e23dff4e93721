/*
 * Runs the empty-folder scan as a background task. Primary external storage is always scanned, and
 * secondary storage is scanned too when the SD preference is on and its path is non-empty. Scanner
 * progress goes out through publishProgress and arrives at ScanCallback.onScanProgress, and the
 * scanner's cancel check is tied to this task. The found items are returned from runTask and
 * passed to onScanComplete.
 */
package com.alsato.boost.emptyfolder.scanner.task;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.alsato.boost.emptyfolder.EmptyFolderPrefs;
import com.alsato.boost.emptyfolder.model.EmptyFolderItem;
import com.alsato.boost.emptyfolder.scanner.EmptyFolderScanner;
import com.alsato.boost.emptyfolder.scanner.ScanProgressListener;
import com.alsato.boost.emptyfolder.util.StorageUtils;
import com.welvelix.common.ThinkLog;
import com.welvelix.common.task.BaseAsyncTask;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ScanEmptyFoldersTask extends BaseAsyncTask {
    private static final ThinkLog LOG = ThinkLog.getLogger(ScanEmptyFoldersTask.class);

    public ScanCallback callback;

    private long scanStartTime;
    /**
     * Each count is published as a one-element Integer array, which onProgressUpdate unwraps.
     */
    private final ScanProgressListener progressListener = new ScanProgressListener() {
        @Override
        public void onProgress(int deletableFolderCount) {
            publishProgress(new Integer[]{deletableFolderCount});
        }

        @Override
        public boolean isCancelled() {
            return ScanEmptyFoldersTask.this.isCancelled();
        }
    };
    private EmptyFolderScanner scanner;

    public ScanEmptyFoldersTask(Context context) {
        this.scanner = new EmptyFolderScanner(context);
    }

    @Override
    public void onStart() {
        if (callback != null) {
            callback.onScanStart(taskId);
        }

        // scanEmptyFolders measures the elapsed time for its minimum duration from this value.
        this.scanStartTime = System.currentTimeMillis();
    }

    @Override
    public Object runTask(Object[] params) {
        List<EmptyFolderItem> items = scanEmptyFolders();
        return items;
    }

    @Override
    public void onFinish(Object result) {
        if (callback != null) {
            // The result is the list returned by runTask, so this cast holds.
            callback.onScanComplete((List<EmptyFolderItem>) result);
        }
    }

    @Override
    protected void onProgressUpdate(Object[] values) {
        Integer[] progress = (Integer[]) values;
        if (callback != null) {
            callback.onScanProgress(progress[0]);
        }
    }

    private List<EmptyFolderItem> scanEmptyFolders() {
        List<EmptyFolderItem> items = new ArrayList<>();
        scanner.scanFolder(Environment.getExternalStorageDirectory(), false, items, progressListener);
        // Both scans share one list, so SD-card folders follow the primary ones and the progress
        // count keeps rising across both scans.
        if (EmptyFolderPrefs.needScanSdFolder(scanner.context)
                && !TextUtils.isEmpty(StorageUtils.getSecondaryStoragePath())) {
            scanner.scanFolder(new File(StorageUtils.getSecondaryStoragePath()), true, items, progressListener);
        }

        // Let the scan take at least 4 seconds
        long now = System.currentTimeMillis();
        long duration = now - this.scanStartTime;
        // For example, a scan that took 1500 ms sleeps for 2500 ms. The scanStartTime < now check
        // skips the wait if the clock did not move forward.
        if (this.scanStartTime < now && duration < 4000L) {
            try {
                Thread.sleep(4000L - duration);
            } catch (InterruptedException e) {
                // An interrupt only cuts the wait short; the folders already found are still
                // returned.
                LOG.error(e);
            }
        }
        return items;
    }

    public interface ScanCallback {
        void onScanStart(String taskId);

        void onScanProgress(int deletableFolderCount);

        void onScanComplete(List<EmptyFolderItem> emptyFolderItems);
    }
}
