/*
 * Background task that finds duplicate files in two stages and reports a ScanResult2 to a
 * FindCallback. runInBackground pages through MediaStore via DuplicateFileScanner to bucket files
 * by size, keeps buckets holding more than one file, then runs the grouping tasks on a
 * TaskExecutor. The scanner's callback bridges back: progress is republished through
 * publishProgress, and cancellation reads this task's state. Each stage is timed with a Firebase
 * Performance trace.
 */
package com.alsato.boost.duplicatefiles.scanner.task;

import android.content.Context;
import android.util.LongSparseArray;

import com.alsato.boost.bigfiles.model.FileInfo;
import com.alsato.boost.common.CounterState;
import com.alsato.boost.duplicatefiles.model.ScanResult2;
import com.alsato.boost.duplicatefiles.model.DuplicateGroup;
import com.alsato.boost.duplicatefiles.scanner.DuplicateFileScanner;
import com.alsato.boost.duplicatefiles.scanner.GroupingTaskCallback;
import com.google.firebase.perf.FirebasePerformance;
import com.google.firebase.perf.metrics.Trace;
import com.welvelix.common.TaskExecutor;
import com.welvelix.common.task.BaseAsyncTask;
import com.welvelix.common.util.FileSizeUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 查找重复文件的异步任务。
 */
public final class FindDuplicatesTask extends BaseAsyncTask {


    /**
     * Carries one progress snapshot through publishProgress to onProgressUpdate.
     */
    final class ScanProgress {
        int count;
        long size;

        ScanProgress(int count, long size) {
            this.count = count;
            this.size = size;
        }
    }

    public interface FindCallback {
        void onFinished(ScanResult2 result);

        void onFindStart(String taskId);

        /**
         * 正在扫描的总文件和大小。
         */
        void onProgress(int count, long size);
    }

    public FindCallback callback;
    private DuplicateFileScanner scanner;

    public FindDuplicatesTask(Context context) {
        scanner = new DuplicateFileScanner(context);
        // Assigned in the constructor, so the scanner's callback is set before any query reads it.
        scanner.callback = new DuplicateFileScanner.ScanCallback() {
            @Override
            public void onProgress(int count, long size) {
                // Called from grouping worker threads. Each call publishes a single-element array.
                publishProgress(new ScanProgress[]{new ScanProgress(count, size)});
            }

            @Override
            public boolean isCancelled() {
                return FindDuplicatesTask.this.isCancelled();
            }
        };
    }

    @Override
    public final void onStart() {
        if (callback != null) {
            callback.onFindStart(taskId);
        }
    }

    @Override
    public final Object runInBackground(Object[] params) {
        Trace trace = FirebasePerformance.startTrace("findDuplicateFileGroups");
        DuplicateFileScanner.log.detail("Compute duplicate file groups");
        ScanResult2 scanResult = new ScanResult2();
        Context context = scanner.context;

        // 先按文件大小分组
        Trace sameSizeTrace = FirebasePerformance.startTrace("findAndGroupSameSizeFiles");
        DuplicateFileScanner.log.detail("==> findAndGroupSameSizeFiles");
        List<DuplicateGroup> sizeGroups = new ArrayList<>();
        LongSparseArray<List<FileInfo>> filesBySize = new LongSparseArray<>();
        int i = 0;
        // The loop body is empty. Each update fetches the next page starting after state.count,
        // into the same filesBySize map. The loop stops on an empty page or on cancellation. For
        // example, pages ending at ids 812 and 1,640 are followed by an empty third page.
        for (CounterState state = scanner.queryFilesBatch(context, 0, filesBySize);
             state.enabled && !isCancelled();
             state = scanner.queryFilesBatch(context, state.count, filesBySize)) {
        }
        // A size held by only one file cannot have duplicates, so only lists of two or more become
        // groups.
        for (; i < filesBySize.size(); i++) {
            if (filesBySize.valueAt(i).size() > 1) {
                sizeGroups.add(new DuplicateGroup(filesBySize.keyAt(i), filesBySize.valueAt(i)));
            }
        }
        sameSizeTrace.stop();

        // Times only the hashing stage and the sort that follows. The elapsed time is logged in
        // seconds.
        long startTime = System.currentTimeMillis();
        ArrayList<DuplicateGroup> duplicateGroups = new ArrayList<>();
        // groupCount also caps the thread count at min(groupCount, 2 × cores + 1). For example, 3
        // groups on 8 cores use 3 threads, and 100 groups use 17.
        int groupCount = sizeGroups.size();
        // Returns before any thread starts, stopping the outer trace (the size trace already
        // stopped).
        if (groupCount == 0) {
            DuplicateFileScanner.log.detail("No file groups to find duplicate file groups");
            trace.stop();
            return scanResult;
        }

        // 再多线程比较相同大小文件的 MD5
        int threadCount = Math.min(groupCount, Runtime.getRuntime().availableProcessors() * 2 + 1);
        // The lines below read duplicateGroups and scanResult, so they depend on awaitAll returning
        // only after every task is done.
        new TaskExecutor(threadCount,
                new GroupingTaskCallback(scanner, groupCount, sizeGroups, scanResult, duplicateGroups)).awaitAll();
        // Reverse of DuplicateGroup's natural order.
        Collections.sort(duplicateGroups, Collections.reverseOrder());
        scanResult.groups = duplicateGroups;
        DuplicateFileScanner.log.detail("Duplicate file total files count and size: " + scanResult.totalCount + " : "
                + FileSizeUtils.formatSize(scanResult.totalSize));
        DuplicateFileScanner.log.detail("Duplicate file group list size: " + scanResult.groups.size());
        DuplicateFileScanner.log.detail("Duplicate file scanner takes "
                + (System.currentTimeMillis() - startTime) / 1000.0F);
        trace.stop();
        return scanResult;
    }

    @Override
    protected final void onProgressUpdate(Object[] values) {
        // Only the first element is read, matching the single-element arrays published by the
        // scanner callback.
        ScanProgress[] progresses = (ScanProgress[]) values;

        if (callback != null) {
            callback.onProgress(progresses[0].count, progresses[0].size);
        }
    }

    @Override
    public final void onPostRun(Object result) {

        // The ScanResult2 returned by runInBackground, including the early empty result.
        ScanResult2 scanResult = (ScanResult2) result;

        if (callback != null) {
            callback.onFinished(scanResult);
        }
    }
}
