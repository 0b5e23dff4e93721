/*
 * Loads installed apps each time the screen resumes and adds a chosen app to the white list, each
 * through a background task run by TaskRunner. The two listener fields turn task callbacks into
 * view calls and drop them when no view is attached. onResume starts a fresh load on every resume,
 * and addToWhiteList starts an update task with its flag set to true. onViewDetached clears both
 * tasks' callbacks before cancelling them.
 */
package com.alsato.boost.phoneboost.ui.presenter;

import com.alsato.boost.phoneboost.business.asynctask.LoadAppsTask;
import com.alsato.boost.phoneboost.business.asynctask.UpdateGameBoostAppTask;
import com.alsato.boost.phoneboost.model.InstalledApp;
import com.alsato.boost.phoneboost.ui.contract.AddWhiteListContract;
import com.welvelix.common.TaskRunner;
import com.welvelix.common.ThinkLog;
import com.welvelix.common.ui.presenter.BasePresenter;

import java.util.List;

public class PhoneBoostAddWhiteListPresenter extends BasePresenter<AddWhiteListContract.AddWhiteListView> implements AddWhiteListContract.AddWhiteListPresenterActions {

    private static final ThinkLog log = ThinkLog.getLogger(PhoneBoostAddWhiteListPresenter.class);

    /**
     * Only the latest task of each kind is held; a newer load or add replaces the reference, so an
     * earlier task still running is not cancelled on detach.
     */
    private LoadAppsTask loadTask;
    private UpdateGameBoostAppTask addTask;

    private final UpdateGameBoostAppTask.UpdateCallback addListener = new UpdateGameBoostAppTask.UpdateCallback() {
        @Override
        public final void onUpdated(InstalledApp app) {
            AddWhiteListContract.AddWhiteListView view = PhoneBoostAddWhiteListPresenter.this.view;
            if (view == null) {
                return;
            }

            view.onAppAdded(app);
        }
    };

    private final LoadAppsTask.LoadAppsCallback loadListener = new LoadAppsTask.LoadAppsCallback() {
        @Override
        public final void onStart() {
            log.detail("==> onLoadStart");

            AddWhiteListContract.AddWhiteListView view = PhoneBoostAddWhiteListPresenter.this.view;
            if (view == null) {
                return;
            }

            view.showLoading();
        }

        @Override
        public final void onLoaded(List<InstalledApp> apps) {
            AddWhiteListContract.AddWhiteListView view = PhoneBoostAddWhiteListPresenter.this.view;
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

        AddWhiteListContract.AddWhiteListView view = this.view;
        if (view == null) {
            return;
        }

        // The false flag passed here is the only difference from the white-list main screen's
        // loader, which passes true.
        loadTask = new LoadAppsTask(view.getContext(), false);
        loadTask.callback = loadListener;
        TaskRunner.execute(loadTask);
    }

    @Override
    public final void onViewDetached() {
        if (loadTask != null) {
            loadTask.callback = null;
            loadTask.cancel(true);
            loadTask = null;
        }

        if (addTask != null) {
            addTask.callback = null;
            addTask.cancel(true);
            addTask = null;
        }
    }

    @Override
    public final void addToWhiteList(InstalledApp app) {
        AddWhiteListContract.AddWhiteListView view = this.view;
        if (view == null) {
            return;
        }

        // The true flag selects adding; the main white-list presenter passes false to remove.
        addTask = new UpdateGameBoostAppTask(view.getContext(), true, app);
        addTask.callback = addListener;
        TaskRunner.execute(addTask);
    }
}
