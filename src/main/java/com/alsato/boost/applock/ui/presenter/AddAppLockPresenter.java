/*
 * Drives the screen for adding app locks. loadApps starts an AppListWithHeadersLoader whose
 * callback shows a loading state and then the sectioned app list. lockApps starts a LockAppsTask
 * whose callback hides the loading state once locking finishes. Both tasks run through
 * BaseAsyncTask.runTask and report through the shared view field, which each callback reads and
 * skips when it is null. onViewDetached cancels any running task and clears its callback, so no
 * result reaches a detached view.
 */
package com.alsato.boost.applock.ui.presenter;

import com.alsato.boost.applock.business.loaders.AppListWithHeadersLoader;
import com.alsato.boost.applock.business.loaders.LockAppsTask;
import com.alsato.boost.applock.c.PackageItem;
import com.alsato.boost.applock.ui.adapter.CountableSection;
import com.alsato.boost.applock.ui.contract.AppLockListContract;
import com.welvelix.common.task.BaseAsyncTask;
import com.welvelix.common.ui.presenter.BasePresenter;

import java.util.List;
import java.util.Set;

public class AddAppLockPresenter extends BasePresenter<AppLockListContract.AppLockListView>
        implements AppLockListContract.AppLockListPresenter {

    /**
     * Held so onViewDetached can cancel it; each loadApps call overwrites it with the newest task.
     */
    private AppListWithHeadersLoader loadTask;
    private LockAppsTask addTask;

    /**
     * 加载app列表命令执行结果回调
     */
    private AppListWithHeadersLoader.Callback loadListener = new AppListWithHeadersLoader.Callback() {

        @Override
        public void onStart() {
            final AppLockListContract.AppLockListView applockView = view;
            if (applockView == null) {
                return;
            }

            applockView.showLoading();
        }

        @Override
        public void onLoaded(List<CountableSection> sections) {
            AppLockListContract.AppLockListView applockView = view;
            if (applockView == null) {
                return;
            }

            applockView.showApps(sections);
        }
    };

    /**
     * 添加app锁步骤执行回调
     */
    private final LockAppsTask.Callback addListener = new LockAppsTask.Callback() {

        @Override
        public void onLocked() {
            AppLockListContract.AppLockListView applockView = view;
            if (applockView == null) {
                return;
            }

            applockView.hideLoading();
        }
    };

    @Override
    public void onViewDetached() {
        // The callback is cleared as well as cancelling the task, so the task is left with no
        // reference to this presenter's listener.
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask.mCallback = null;
            loadTask = null;
        }

        if (addTask != null) {
            addTask.cancel(true);
            addTask.mCallback = null;
            addTask = null;
        }

        super.onViewDetached();
    }

    @Override
    public void loadApps() {
        AppLockListContract.AppLockListView applockView = view;
        if (applockView == null) {
            return;
        }

        // The loader takes the host context from the view, and the callback is attached before
        // runTask so the task has its listener from the moment it starts.
        loadTask = new AppListWithHeadersLoader(applockView.getHostContext());
        loadTask.mCallback = loadListener;
        BaseAsyncTask.runTask(loadTask, new Void[0]);
    }

    @Override
    public void lockApps(Set<PackageItem> apps) {
        AppLockListContract.AppLockListView applockView = view;
        if (applockView == null) {
            return;
        }

        addTask = new LockAppsTask(applockView.getHostContext(), apps);
        addTask.mCallback = addListener;
        BaseAsyncTask.runTask(addTask, new Void[0]);
    }
}
