/*
 * Deletes each JunkFile's file on a background thread, then notifies the optional callback when
 * the loop is done.
 */
package com.alsato.boost.whatsappcleaner.tasks;

import com.alsato.boost.whatsappcleaner.model.JunkFile;
import com.welvelix.common.task.BaseAsyncTask;

import java.util.List;

/**
 * Task to delete selected [JunkFile](s).
 */
public final class DeleteJunkFilesTask extends BaseAsyncTask{

    private List<JunkFile> files;
    public DeleteFilesCallback callback;

    public DeleteJunkFilesTask(List<JunkFile> files) {
        this.files = files;
    }

    @Override
    public void onPostRun(Object result) {
        if (callback != null) {
            callback.onFilesDeleted();
        }
    }

    @Override
    public Object runInBackground(Object[] params) {
        for (JunkFile file : files) {
            // onFilesDeleted is called after the loop whatever each delete returned, so callers
            // that need to know which files went must check them again.
            file.file.delete();
        }
        return null;
    }

    public interface DeleteFilesCallback {
        void onFilesDeleted();
    }
}
