/*
 * Deletes a given list of empty folders in the background and passes the start and progress events
 * on to the clean view. onEmptyFoldersFound creates and starts a DeleteEmptyFoldersTask whose
 * callback forwards to the view. Detaching the view clears that callback and cancels the task, so
 * late events reach no view.
 */
package com.alsato.boost.emptyfolder.ui.presenter;

import com.alsato.boost.emptyfolder.scanner.task.DeleteEmptyFoldersTask;
import com.alsato.boost.emptyfolder.model.EmptyFolderItem;
import com.alsato.boost.emptyfolder.ui.contract.CleanEmptyFolderContract;
import com.welvelix.common.TaskRunner;
import com.welvelix.common.ui.presenter.BasePresenter;

import java.util.List;

public class CleanEmptyFolderPresenter extends
        BasePresenter<CleanEmptyFolderContract.CleanEmptyFolderView>
        implements CleanEmptyFolderContract.Presenter {

    /**
     * Holds only the most recently started task, so a second onEmptyFoldersFound call replaces the
     * reference and only that task is cancelled on detach.
     */
    private DeleteEmptyFoldersTask cleanTask;

    private final DeleteEmptyFoldersTask.DeleteCallback taskCallback
            = new DeleteEmptyFoldersTask.DeleteCallback() {

        @Override
        public final void onDeleteStart() {
            CleanEmptyFolderContract.CleanEmptyFolderView view = CleanEmptyFolderPresenter.this.view;
            if (view == null) {
                return;
            }
            view.showCleanStart();
        }

        @Override
        public final void onDeleteComplete(int progress) {
            CleanEmptyFolderContract.CleanEmptyFolderView view = CleanEmptyFolderPresenter.this.view;
            if (view == null) {
                return;
            }
            view.showCleaningProgress(progress);
        }
    };

    @Override
    public final void onViewDetached() {
        if (null != cleanTask) {
            // The callback is cleared before cancelling, so no event the task still emits can
            // reach this presenter.
            cleanTask.callback = null;
            cleanTask.cancel(true);
            cleanTask = null;
        }
        super.onViewDetached();
    }

    @Override
    public final void onEmptyFoldersFound(List<EmptyFolderItem> emptyFolderList) {
        // With no attached view, no task starts, because its events would have nowhere to go.
        if (view == null) {
            return;
        }
        cleanTask = new DeleteEmptyFoldersTask(emptyFolderList);
        cleanTask.callback = taskCallback;
        TaskRunner.execute(cleanTask, new Void[0]);
    }
}
