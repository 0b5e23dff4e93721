/*
 * Task queue that feeds a TaskExecutor one GroupingTask per same-size group and merges the
 * finished tasks into shared results. nextTask hands out indexes through an atomic counter, so
 * each group index is given out once. taskDone adds each task's duplicate groups to the shared
 * list and totals and reports progress. isAllDone compares completed tasks with groupCount.
 */
package com.alsato.boost.duplicatefiles.scanner;

import com.alsato.boost.bigfiles.model.FileInfo;
import com.alsato.boost.duplicatefiles.model.ScanResult2;
import com.alsato.boost.duplicatefiles.model.DuplicateGroup;
import com.welvelix.common.TaskExecutor;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 依次为每个相同大小的文件组提供分组任务，并汇总找到的重复文件组。
 */
public final class GroupingTaskCallback implements TaskExecutor.TaskQueue {
    final DuplicateFileScanner scanner;
    final int groupCount;
    final List<DuplicateGroup> sizeGroups;
    final ScanResult2 scanResult;
    final List<DuplicateGroup> duplicateGroups;
    private AtomicInteger nextIndex;
    private AtomicInteger doneCount;

    public GroupingTaskCallback(DuplicateFileScanner scanner, int groupCount, List<DuplicateGroup> sizeGroups,
                                ScanResult2 scanResult, List<DuplicateGroup> duplicateGroups) {
        this.scanner = scanner;
        this.groupCount = groupCount;
        this.sizeGroups = sizeGroups;
        this.scanResult = scanResult;
        this.duplicateGroups = duplicateGroups;
        nextIndex = new AtomicInteger(0);
        doneCount = new AtomicInteger(0);
    }

    @Override
    public final TaskExecutor.Task nextTask() {
        // Once all groupCount indexes are handed out, further calls get null.
        int index = nextIndex.getAndIncrement();
        if (index < groupCount) {
            return scanner.new GroupingTask(sizeGroups.get(index).files);
        }
        return null;
    }

    @Override
    public final void taskDone(TaskExecutor.Task task) {
        // Counted even when the task has no groups, so isAllDone can still reach groupCount.
        doneCount.incrementAndGet();
        List<DuplicateGroup> groups = ((DuplicateFileScanner.GroupingTask) task).groups;
        // A task whose run threw has no groups.
        if (groups == null) {
            return;
        }
        for (DuplicateGroup group : groups) {
            // Totals count every file in each duplicate group. For example, a group of two 5-byte
            // files adds 2 to the count and 10 to the size. Progress is reported once per group
            // with the running totals.
            scanResult.totalCount += group.files.size();
            for (FileInfo fileInfo : group.files) {
                scanResult.totalSize += fileInfo.size;
            }
            if (scanner.callback != null) {
                scanner.callback.onProgress(scanResult.totalCount, scanResult.totalSize);
            }
        }
        if (!groups.isEmpty()) {
            duplicateGroups.addAll(groups);
        }
        DuplicateFileScanner.log.detail(doneCount + " Tasks have done");
    }

    @Override
    public final boolean isAllDone() {
        return doneCount.get() >= groupCount;
    }

    @Override
    public final boolean isCancelled() {
        // Unlike taskDone, this call assumes the scanner's callback is set.
        return scanner.callback.isCancelled();
    }
}
