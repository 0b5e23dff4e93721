/*
 * Runs the auto boost screen by starting a KillRunningAppsTask over the apps it is given and
 * passing the task's start and finish callbacks on to the attached view. boostApps builds the task
 * from the view's Context and hands it to TaskRunner. The shared scanListener reads the current
 * view on each callback, so it drops events when no view is attached. onViewDetached unhooks the
 * callback and cancels the task.
 */
package com.alsato.boost.autoboost.ui.presenter;

import com.alsato.boost.autoboost.ui.contract.AutoBoostContract;
import com.alsato.boost.phoneboost.business.asynctask.KillRunningAppsTask;
import com.alsato.boost.phoneboost.model.RunningApp;
import com.welvelix.common.TaskRunner;
import com.welvelix.common.ThinkLog;
import com.welvelix.common.ui.presenter.BasePresenter;

import java.util.Collection;

public class AutoBoostPresenter extends BasePresenter<AutoBoostContract.View2>
        implements AutoBoostContract.Presenter {

    private static final ThinkLog logger = ThinkLog.getLogger(AutoBoostPresenter.class);


    /**
     * Holds only the task from the latest boostApps call, so onViewDetached can cancel just that
     * one.
     */
    private KillRunningAppsTask scanTask;

    private final KillRunningAppsTask.KillTaskCallback scanListener = new KillRunningAppsTask.KillTaskCallback() {

        @Override
        public final void onStart() {
            logger.detail("==> onFindStart");
            AutoBoostContract.View2 view = AutoBoostPresenter.this.view;
            if (view == null)
                return;
            view.onScanStarted();
        }

        @Override
        public final void onFinished(final long releasedMemory, final int apps) {
            AutoBoostContract.View2 view = AutoBoostPresenter.this.view;
            if (view == null)
                return;
            view.updateProgress(releasedMemory, apps);
        }
    };

    @Override
    public final void onViewDetached() {
        if (scanTask != null) {
            // The callback is cleared before cancelling, so the cancelled task no longer calls
            // back into this presenter.
            scanTask.callback = null;
            scanTask.cancel(true);
            scanTask = null;
        }
    }

    @Override
    public final void boostApps(final Collection<RunningApp> apps) {
        AutoBoostContract.View2 view = this.view;
        // Without a view there is no Context to build the task with, so nothing runs.
        if (view == null)
            return;

        scanTask = new KillRunningAppsTask(view.getContext(), apps);
        scanTask.callback = scanListener;
        TaskRunner.execute(scanTask, new Void[0]);


    }

}
