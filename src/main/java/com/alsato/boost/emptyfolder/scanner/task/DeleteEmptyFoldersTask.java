package com.alsato.boost.emptyfolder.scanner.task;

import android.content.Context;

import androidx.documentfile.provider.DocumentFile;

import com.alsato.boost.emptyfolder.EmptyFolderPrefs;
import com.alsato.boost.emptyfolder.model.EmptyFolderItem;
import com.alsato.boost.emptyfolder.util.StorageUtils;
import com.welvelix.common.ApplicationHolder;
import com.welvelix.common.task.BaseAsyncTask;

import java.io.File;
import java.util.List;

/**
 * Deletes the listed folders in list order and reports how many deletions succeeded. Children
 * listed before parents let the parents become empty in time.
 */
public final class DeleteEmptyFoldersTask extends BaseAsyncTask {

    public DeleteCallback callback;

    private List<EmptyFolderItem> items;
    private int deletedCount;

    public DeleteEmptyFoldersTask(List<EmptyFolderItem> items) {
        this.items = items;
        this.deletedCount = 0;
    }

    @Override
    public void onStart() {
        DeleteCallback callback = this.callback;
        if (callback != null) {
            callback.onDeleteStart();
        }
    }

    @Override
    public void onFinish(Object result) {
        DeleteCallback callback = this.callback;
        if (callback != null) {
            // deletedCount was set in runTask, which has finished by now.
            callback.onDeleteComplete(deletedCount);
        }
    }

    @Override
    public Object runTask(Object[] params) {
        for (EmptyFolderItem item : items) {
            File file = new File(item.path);
            // File.delete removes only empty directories. A folder that gained content since the
            // scan is kept and not counted.
            if (file.exists() && file.isDirectory()) {
                boolean deletedSuccess = file.delete();
                if (!deletedSuccess) {
                    deletedSuccess = deleteSdcardFolder(file);
                }
                if (deletedSuccess) {
                    deletedCount += 1;
                }
            }
        }

        return null;
    }

    /**
     * An SD-card folder can only be deleted through the document tree the user granted for the
     * card. A folder that gained content since the scan is kept, as File.delete keeps it.
     */
    private static boolean deleteSdcardFolder(File folder) {
        Context context = ApplicationHolder.application;
        if (context == null) {
            return false;
        }
        DocumentFile documentFile = StorageUtils.getDocumentFile(context, folder,
                EmptyFolderPrefs.getSdcardTopTreeUri(context));
        return documentFile != null && documentFile.isDirectory()
                && documentFile.listFiles().length == 0 && documentFile.delete();
    }

    public interface DeleteCallback {

        /**
         * Called before the folders are deleted.
         */
        void onDeleteStart();

        /**
         * Called after the deletion has finished.
         *
         * @param deletedCount The number of deleted folders.
         */
        void onDeleteComplete(int deletedCount);
    }
}
