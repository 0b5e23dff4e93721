/*
 * Runs an AppListLoadTask for the attached main view and passes its callbacks back to that view.
 * startScan builds the task from the view's context, hooks up the shared scanCallback and hands
 * the task to TaskRunner, and onViewDetached unhooks and cancels it. The view field comes from
 * BasePresenter and is read again in every callback, so results that arrive after detach are
 * dropped.
 */
package com.alsato.boost.batterysaver.ui.presenter;

import com.alsato.boost.batterysaver.engine.AppListLoadTask;
import com.alsato.boost.batterysaver.model.PackageName;
import com.alsato.boost.batterysaver.ui.contract.BatterySaverMainContract;
import com.welvelix.common.TaskRunner;
import com.welvelix.common.ui.presenter.BasePresenter;

import java.util.List;
import java.util.Set;

public class BatterySaverMainPresenter extends BasePresenter<BatterySaverMainContract.BatterySaverMainView> implements BatterySaverMainContract.MainPresenterActions
{
    /**
     * Holds the most recently started scan task so that detach can reach it; it is null before any
     * scan and after detach.
     */
    private AppListLoadTask scanTask;

    @Override
    public void onViewDetached()
    {
        if (scanTask != null)
        {
            // Clearing the callback before cancelling means a task that still finishes cannot call
            // back into this presenter.
            scanTask.callback = null;
            scanTask.cancel(true);
            scanTask = null;
        }
    }

    @Override
    public void startScan()
    {
        BatterySaverMainContract.BatterySaverMainView view = this.view;
        // With no attached view there is no Context to build the task from, so nothing starts.
        if (view == null)
        {
            return;
        }

        scanTask = new AppListLoadTask(view.getViewContext());
        scanTask.callback = scanCallback;
        TaskRunner.execute(scanTask, new Void[0]);
    }

    /**
     * This one callback instance is shared by every task the presenter starts.
     */
    private final AppListLoadTask.ScanCallback scanCallback = new AppListLoadTask.ScanCallback() {
        @Override
        public void onScanFinished(List<PackageName> selectedPackageNameList, Set<PackageName> hibernatedPackageNameSet)
        {
            // The view may detach while the scan runs, so each callback reads the view again and
            // drops the result if it is gone.
            BatterySaverMainContract.BatterySaverMainView view = BatterySaverMainPresenter.this.view;
            if (view == null)
            {
                return;
            }

            view.showSelectedApps(selectedPackageNameList, hibernatedPackageNameSet);
        }

        @Override
        public void onStart()
        {
            BatterySaverMainContract.BatterySaverMainView view = BatterySaverMainPresenter.this.view;
            // Uses the same detach check as onScanFinished before it notifies the view.
            if (view == null)
            {
                return;
            }

            view.onScanComplete();
        }
    };
}
