/*
 * Runs a background task that kills the given running apps and relays its start and finish to the
 * attached view. cleanApps creates the task, wires the shared cleanListener and hands the task to
 * TaskRunner. The listener checks for a view on every callback because the task may finish after
 * the view has gone. On finish it also stores the current time as the last boost time, and
 * detaching unhooks and cancels any pending task.
 */
package com.alsato.boost.phoneboost.ui.presenter;

import com.alsato.boost.phoneboost.BoostPreferences;
import com.alsato.boost.phoneboost.business.asynctask.KillRunningAppsTask;
import com.alsato.boost.phoneboost.model.RunningApp;
import com.alsato.boost.phoneboost.ui.contract.CleanMemoryContract;
import com.welvelix.common.TaskRunner;
import com.welvelix.common.ThinkLog;
import com.welvelix.common.ui.presenter.BasePresenter;

import java.util.Collection;

public class CleanMemoryPresenter extends BasePresenter<CleanMemoryContract.CleanMemoryView> implements CleanMemoryContract.CleanMemoryPresenterActions {
    private static final ThinkLog log = ThinkLog.getLogger(CleanMemoryPresenter.class);

    /**
     * Holds the most recently started task; cleanApps overwrites it, so only the latest task is
     * cancelled on detach.
     */
    private KillRunningAppsTask cleanTask;

    private final KillRunningAppsTask.KillTaskCallback cleanListener = new KillRunningAppsTask.KillTaskCallback() {
        @Override
        public final void onStart() {
            log.detail("==> onCleaningStart");

            CleanMemoryContract.CleanMemoryView view = CleanMemoryPresenter.this.view;
            if (view == null) {
                return;
            }

            view.showCleaningStart();
        }

        @Override
        public final void onFinished(long killedSize, int killedCount) {

            CleanMemoryContract.CleanMemoryView view = CleanMemoryPresenter.this.view;
            if (view == null) {
                return;
            }
            // The timestamp is recorded before the result is shown, and only when a view exists to
            // supply the context.
            BoostPreferences.setLastBoostTime(view.getContext(), System.currentTimeMillis());
            view.showCleanResult(killedSize, killedCount);
        }
    };

    @Override
    public final void onViewDetached() {
        if (cleanTask != null) {
            cleanTask.callback = null;
            cleanTask.cancel(true);
            cleanTask = null;
        }
    }

    @Override
    public final void cleanApps(Collection<RunningApp> apps) {
        CleanMemoryContract.CleanMemoryView view = this.view;
        if (view == null) {
            return;
        }

        cleanTask = new KillRunningAppsTask(view.getContext(), apps);
        cleanTask.callback = cleanListener;
        TaskRunner.execute(cleanTask);
    }
}
