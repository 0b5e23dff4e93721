/*
 * Feeds the app-selection screen with recent apps. Each resume starts a RecentAppsLoader task
 * whose callback turns onStart into finishSelection and onLoaded into showSelectedApps on the
 * view. onViewDetached unhooks and cancels the latest task.
 */
package com.alsato.boost.applock.ui.presenter;

import com.alsato.boost.applock.business.loaders.RecentAppsLoader;
import com.alsato.boost.applock.c.PackageItem;
import com.alsato.boost.applock.ui.contract.AppLockSelectionContract.AppLockSelectionPresenter;
import com.alsato.boost.applock.ui.contract.AppLockSelectionContract.AppLockSelectionView;
import com.welvelix.common.task.BaseAsyncTask;
import com.welvelix.common.ui.presenter.BasePresenter;

import java.util.List;
import java.util.Set;

public class InitAppLockPresenter extends BasePresenter<AppLockSelectionView> implements AppLockSelectionPresenter {

    private RecentAppsLoader loadTask;
    /**
     * One listener instance is shared by every loader that onResume creates.
     */
    private RecentAppsLoader.Callback loadListener = new RecentAppsLoader.Callback() {
        @Override
        public void onStart() {
            AppLockSelectionView view = InitAppLockPresenter.this.view;
            if (view == null) {
                return;
            }

            view.finishSelection();
        }

        @Override
        public void onLoaded(List<PackageItem> appItems, Set<PackageItem> selectedItems) {
            AppLockSelectionView view = InitAppLockPresenter.this.view;
            if (view == null) {
                return;
            }

            view.showSelectedApps(appItems, selectedItems);
        }
    };

    @Override
    public final void onViewDetached() {
        // The callback is cleared before cancelling, so nothing from the task reaches the listener
        // through this loader afterwards.
        if (loadTask != null) {
            loadTask.mCallback = null;
            loadTask.cancel(true);
            loadTask = null;
        }
    }

    @Override
    public final void onResume() {
        AppLockSelectionView view = InitAppLockPresenter.this.view;
        if (view == null) {
            return;
        }

        // Each resume starts a new loader and overwrites loadTask with it.
        loadTask = new RecentAppsLoader(view.getHostContext());
        loadTask.mCallback = loadListener;
        BaseAsyncTask.runTask(loadTask, new Void[0]);
    }
}
