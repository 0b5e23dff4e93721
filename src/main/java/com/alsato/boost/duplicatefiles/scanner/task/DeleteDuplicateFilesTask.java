/*
 * Background task that deletes the selected files and returns an updated copy of the duplicate
 * groups. onStart reports the task id. runInBackground deletes each selected file, removes it from
 * the copied groups, then drops groups left with fewer than two files. onPostRun hands the copy to
 * the callback.
 */
package com.alsato.boost.duplicatefiles.scanner.task;

import android.text.TextUtils;

import com.alsato.boost.bigfiles.model.FileInfo;
import com.alsato.boost.duplicatefiles.model.DuplicateGroup;
import com.welvelix.common.ThinkLog;
import com.welvelix.common.task.BaseAsyncTask;

import java.io.File;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * 删除重复文件的异步任务。
 */
public class DeleteDuplicateFilesTask extends BaseAsyncTask {

    private static final ThinkLog log = ThinkLog.getLogger(DeleteDuplicateFilesTask.class);

    public interface DeleteCallback {
        void onFilesDeleted(List<DuplicateGroup> resultGroups);

        void onCleanStart(String taskId);
    }

    public DeleteCallback callback;
    private List<DuplicateGroup> groups;
    private List<DuplicateGroup> resultGroups;
    private Set<FileInfo> filesToDelete;

    public DeleteDuplicateFilesTask(List<DuplicateGroup> groups, Set<FileInfo> filesToDelete) {
        this.groups = groups;
        this.filesToDelete = filesToDelete;
    }

    @Override
    public final void onStart() {
        if (callback != null) {
            callback.onCleanStart(taskId);
        }
    }

    @SuppressWarnings("ConstantConditions")
    private Void deleteFiles() {
        // The copy is taken before the empty check, so with nothing selected the callback receives
        // the copied groups unchanged.
        resultGroups = DuplicateGroup.copyGroups(groups);
        if (filesToDelete == null || filesToDelete.isEmpty()) {
            return null;
        }

        for (FileInfo fileInfo : filesToDelete) {
            String path = fileInfo.path;
            if (TextUtils.isEmpty(path)) {
                continue;
            }
            File file = new File(path);
            // Missing paths and non-regular files are skipped, and their entries stay in the
            // groups.
            if (!file.exists() || !file.isFile()) {
                continue;
            }
            try {
                // The entry is removed from the groups whatever delete returns. The result is only
                // logged.
                boolean deleted = file.delete();
                log.detail("File " + file.getName() + " is deleted " + deleted);

                // Lookup relies on FileInfo equality and stops at the first group containing the
                // file. The entry also leaves that group's selection.
                for (DuplicateGroup duplicateGroup : resultGroups) {
                    if (duplicateGroup.files.remove(fileInfo)) {
                        duplicateGroup.selectedFiles.remove(fileInfo);
                        break;
                    }
                }
            } catch (Exception e) {
                log.error(e);
            }
        }

        // 删除只剩一个元素的组
        Iterator<DuplicateGroup> iter = resultGroups.iterator();
        // For example, a group of three with two files deleted keeps one and is dropped here.
        while (iter.hasNext()) {
            DuplicateGroup group = iter.next();
            if (group.files.size() < 2) {
                iter.remove();
            }
        }

        return null;
    }

    @Override
    public final void onPostRun(Object result) {
        if (callback != null) {
            callback.onFilesDeleted(resultGroups);
        }
    }

    @Override
    public final Object runInBackground(Object[] params) {
        return deleteFiles();
    }
}
