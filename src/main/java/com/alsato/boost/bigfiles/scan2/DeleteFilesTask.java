/*
 * Deletes a given set of files on a background task, then reports completion through an optional
 * callback. runTask walks the set and removes each path that exists as a regular file. Per-file
 * results and errors are only logged. onFinish always calls the callback if one is set, whether or
 * not any deletion succeeded.
 */
package com.alsato.boost.bigfiles.scan2;

import android.text.TextUtils;

import com.alsato.boost.bigfiles.model.FileInfo;
import com.welvelix.common.ThinkLog;
import com.welvelix.common.task.BaseAsyncTask;

import java.io.File;
import java.util.Set;

/**
 * 删除文件异步任务
 */
public class DeleteFilesTask extends BaseAsyncTask<Void, Void, Void> {

    private static final ThinkLog logger = ThinkLog.getLogger(DeleteFilesTask.class);
    private Set<FileInfo> files;
    /**
     * Must be assigned before the task finishes for onFinish to report; null means no
     * notification.
     */
    public DeleteCallback callback;

    @Override
    public final Void runTask(Void[] params) {
        return deleteFiles();
    }

    public DeleteFilesTask(Set<FileInfo> files) {
        this.files = files;
    }

    /**
     * A null set, empty paths, missing paths and directories are all skipped; an exception on one
     * file is logged and the loop goes on with the rest, and a false delete result is only logged,
     * not reported.
     */
    private Void deleteFiles() {
        if (files != null) {
            for (FileInfo file : files) {
                String path = file.path;
                if (!TextUtils.isEmpty(path)) {
                    File del = new File(path);
                    if (del.exists() && del.isFile()) {
                        try {
                            boolean isDeleted = del.delete();
                            logger.detail("File " + del.getName() + " is deleted " + isDeleted);
                        } catch (Exception e) {
                            logger.error(e);
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Runs once deletion ends, no matter how many files were actually removed.
     */
    @Override
    public final void onFinish(Void aVoid) {
        if (callback != null) {
            callback.onDeleteFinished();
        }
    }

    public interface DeleteCallback {
        void onDeleteFinished();
    }

}
