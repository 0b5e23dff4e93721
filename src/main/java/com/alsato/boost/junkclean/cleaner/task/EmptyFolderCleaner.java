/*
 * Deletes empty folders under the external storage root and counts them. runInBackground resets
 * the count and walks the tree depth first, removing folders from the bottom up. onStart reports
 * taskId through onEmptyFolder, and onTaskFinished passes the final count to the listener.
 */
package com.alsato.boost.junkclean.cleaner.task;

import android.os.Environment;

import com.welvelix.common.ThinkLog;
import com.welvelix.common.task.BaseAsyncTask;

import java.io.File;

public class EmptyFolderCleaner extends BaseAsyncTask {
    private static final ThinkLog logger = ThinkLog.getLogger(EmptyFolderCleaner.class);

    private int deletedCount = 0;

    public EmptyFolderListener listener;

    public EmptyFolderCleaner() {
    }

    @Override
    public final void onStart() {
        if (listener != null) {
            listener.onEmptyFolder(taskId);
        }
    }

    /**
     * Returns true when a folder holds no files at any depth. Child folders are handled first, so
     * a folder whose only contents were empty subfolders is empty too. For example, with root/a/b
     * empty and root/c.txt present, b and then a are deleted, root is kept, and the count is 2.
     */
    private boolean deleteEmptyFolders(File rootDir) {
        File[] files = rootDir.listFiles();
        // A folder that cannot be listed is treated as not empty
        if (files == null) {
            return false;
        }
        boolean isEmpty = true;
        for (File file : files) {
            if (file.isFile()) {
                isEmpty = false;
                continue;
            }

            // The recursive call comes first in the expression, so every child folder is still
            // visited after a file has made this folder non-empty.
            isEmpty = deleteEmptyFolders(file) && isEmpty;
        }

        if (isEmpty) {
            // The count grows before the delete is tried, so a folder that fails to delete is
            // still counted.
            deletedCount++;
            logger.notice("Empty folder: " + rootDir.getAbsolutePath());

            if (!rootDir.delete()) {
                logger.debug("Fail to delete file, " + rootDir.getAbsolutePath());
            }
        }
        return isEmpty;
    }

    @Override
    public final void onTaskFinished(Object result) {
        if (listener != null) {
            listener.onDeletedCount(deletedCount);
        }
    }

    @Override
    public final Object runInBackground(Object[] params) {
        deletedCount = 0;
        File externalStorageDir = Environment.getExternalStorageDirectory();
        deleteEmptyFolders(externalStorageDir);
        return null;
    }

    public interface EmptyFolderListener {
        void onEmptyFolder(String filename);

        void onDeletedCount(int deletedCount);
    }
}
