/*
 * Loads installed apps on each resume and removes a chosen app from the white list, each through a
 * background task run by TaskRunner. Every resume starts a LoadAppsTask with its flag set to true
 * and shows the apps it returns, and removeFromWhiteList runs an update task with its flag set to
 * false. Callbacks go through the listener fields, which skip the view once it has detached.
 */
package com.alsato.boost.phoneboost.ui.presenter;

import com.alsato.boost.phoneboost.business.asynctask.LoadAppsTask;
import com.alsato.boost.phoneboost.business.asynctask.UpdateGameBoostAppTask;
import com.alsato.boost.phoneboost.model.InstalledApp;
import com.alsato.boost.phoneboost.ui.contract.WhiteListMainContract;
import com.welvelix.common.TaskRunner;
import com.welvelix.common.ThinkLog;
import com.welvelix.common.ui.presenter.BasePresenter;

import java.util.List;

public class PhoneBoostWhiteListMainPresenter extends BasePresenter<WhiteListMainContract.WhiteListMainView> implements WhiteListMainContract.WhiteListMainPresenterActions {

    private static final ThinkLog log = ThinkLog.getLogger(PhoneBoostWhiteListMainPresenter.class);

    /**
     * Only the newest task of each kind is referenced, so repeated resumes or removals replace
     * earlier references.
     */
    private LoadAppsTask loadTask;
    private UpdateGameBoostAppTask removeTask;

    private final UpdateGameBoostAppTask.UpdateCallback removeListener = new UpdateGameBoostAppTask.UpdateCallback() {
        @Override
        public final void onUpdated(InstalledApp app) {
            WhiteListMainContract.WhiteListMainView view = PhoneBoostWhiteListMainPresenter.this.view;
            if (view == null) {
                return;
            }

            // Only reached while a view is attached; the app reported by the task is passed on as
            // given.
            view.onAppRemoved(app);
        }
    };

    private final LoadAppsTask.LoadAppsCallback loadListener = new LoadAppsTask.LoadAppsCallback() {
        @Override
        public final void onStart() {
            log.detail("==> onLoadStart");

            WhiteListMainContract.WhiteListMainView view = PhoneBoostWhiteListMainPresenter.this.view;
            if (view == null) {
                return;
            }

            view.showLoading();
        }

        @Override
        public final void onLoaded(List<InstalledApp> apps) {
            WhiteListMainContract.WhiteListMainView view = PhoneBoostWhiteListMainPresenter.this.view;
            if (view == null) {
                return;
            }

            // Show apps
            view.showApps(apps);
        }
    };

    @Override
    public final void onResume() {
        super.onResume();

        WhiteListMainContract.WhiteListMainView view = this.view;
        if (view == null) {
            return;
        }

        // A load starts on every resume, so returning to the screen reloads the list.
        loadTask = new LoadAppsTask(view.getContext(), true);
        loadTask.callback = loadListener;
        TaskRunner.execute(loadTask);
    }

    @Override
    public final void onViewDetached() {
        // Callbacks are cleared before cancelling, so the tasks no longer refer to the listeners,
        // which hold this presenter.
        if (loadTask != null) {
            loadTask.callback = null;
            loadTask.cancel(true);
            loadTask = null;
        }

        if (removeTask != null) {
            removeTask.callback = null;
            removeTask.cancel(true);
            removeTask = null;
        }

        // The base detach runs last, after both tasks are unhooked.
        super.onViewDetached();
    }

    @Override
    public final void removeFromWhiteList(InstalledApp app) {
        WhiteListMainContract.WhiteListMainView view = this.view;
        if (view == null) {
            return;
        }

        // The false flag is what makes this task a removal; the add screen passes true.
        removeTask = new UpdateGameBoostAppTask(view.getContext(), false, app);
        removeTask.callback = removeListener;
        TaskRunner.execute(removeTask);
    }
}
