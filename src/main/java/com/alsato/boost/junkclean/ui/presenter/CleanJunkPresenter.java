/*
 * Runs a CleanJunkTask for one JunkItemSummary and relays its outcome to the attached view. On
 * completion the shared listener records the cleaned size in AppPrefs and JunkCleanSettings before
 * showing it, and on cancellation it shows the clean start again. Detaching unhooks and cancels
 * the task.
 */
package com.alsato.boost.junkclean.ui.presenter;

import com.alsato.boost.common.AppPrefs;
import com.alsato.boost.junkclean.JunkCleanSettings;
import com.alsato.boost.junkclean.cleaner.task.CleanJunkTask;
import com.alsato.boost.junkclean.model.JunkItemSummary;
import com.alsato.boost.junkclean.ui.contract.CleanJunkContract;
import com.welvelix.common.task.BaseAsyncTask;
import com.welvelix.common.ui.presenter.BasePresenter;

public class CleanJunkPresenter extends BasePresenter<CleanJunkContract.View2> implements CleanJunkContract.Presenter {

    private CleanJunkTask cleanTask;

    /**
     * Each callback looks up the view when it runs and returns if it is null, so events arriving
     * after detach are dropped.
     */
    private final CleanJunkTask.CleanJunkListener listener = new CleanJunkTask.CleanJunkListener() {
        @Override
        public void onTaskCancelled() {
            CleanJunkContract.View2 view = CleanJunkPresenter.this.view;
            if (view == null) {
                return;
            }
            view.showCleanStart();
        }

        @Override
        public void onCleaned(long cleanedJunkSize) {
            CleanJunkContract.View2 view = CleanJunkPresenter.this.view;
            if (view == null) {
                return;
            }
            AppPrefs.addSavedSpace(view.getContext(), cleanedJunkSize);
            JunkCleanSettings.setLastCleanJunkSize(view.getContext(), cleanedJunkSize);
            view.showCleanedSize(cleanedJunkSize);
        }
    };

    @Override
    public void onViewDetached() {
        if (cleanTask != null) {
            // The listener is cleared before cancel, so nothing from this task is forwarded once
            // the view has gone, whatever cancel triggers.
            cleanTask.listener = null;
            cleanTask.cancel(true);
            cleanTask = null;
        }
    }

    @Override
    public void startCleaning(final JunkItemSummary itemSummary) {
        CleanJunkContract.View2 view = this.view;
        if (view == null) {
            return;
        }
        cleanTask = new CleanJunkTask(view.getContext(), itemSummary);
        cleanTask.listener = listener;
        BaseAsyncTask.runTask(cleanTask);
    }
}
