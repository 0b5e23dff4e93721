/*
 * Loads the ignored-app list each time the screen resumes, and runs one background task for each
 * app the user acts on. Each task's callback is forwarded to the view. Both tasks run through
 * BaseAsyncTask and report through listener objects held in fields. Every callback checks that a
 * view is still attached before using it. Detaching the view clears the task listeners and cancels
 * both tasks.
 */
package com.alsato.boost.antivirus.ui.presenter;

import com.alsato.boost.antivirus.model.IgnoredApp;
import com.alsato.boost.antivirus.ignore.IgnoreAppTask;
import com.alsato.boost.antivirus.ignore.IgnoreListLoader;
import com.alsato.boost.antivirus.ui.contract.IgnoreListContract;
import com.welvelix.common.ThinkLog;
import com.welvelix.common.task.BaseAsyncTask;
import com.welvelix.common.ui.presenter.BasePresenter;

import java.util.List;

public class AntivirusIgnoreListMainPresenter extends BasePresenter<IgnoreListContract.IgnoreListView>
    implements IgnoreListContract.IgnoreListPresenter {

    private static final ThinkLog logger = ThinkLog.getLogger(AntivirusIgnoreListMainPresenter.class);
    /**
     * Only the most recent loader and the most recent app task are held, so only those two are
     * cancelled on detach.
     */
    private IgnoreListLoader loadTask;
    private IgnoreAppTask ignoreTask;

    private final IgnoreListLoader.LoadCallback loadListener = new IgnoreListLoader.LoadCallback() {

        @Override
        public final void onLoadStart() {
            logger.detail("==> onLoadStart");
            final IgnoreListContract.IgnoreListView listView = view;
            if (listView == null) {
                return;
            }
            listView.showLoading();
        }

        @Override
        public final void onLoadFinished(List<IgnoredApp> result) {
            final IgnoreListContract.IgnoreListView listView = view;
            if (listView == null) {
                return;
            }
            listView.showIgnoredApps(result);
        }
    };

    private final IgnoreAppTask.IgnoreCallback ignoreListener = new IgnoreAppTask.IgnoreCallback() {

        @Override
        public final void onAppUnignored(IgnoredApp result) {
            final IgnoreListContract.IgnoreListView listView = view;
            if (listView == null) {
                return;
            }
            listView.showAppUnignored(result);
        }
    };

    @Override
    public final void onResume() {
        super.onResume();
        final IgnoreListContract.IgnoreListView listView = view;
        if (listView != null) {
            // A new loader is created on every resume, so returning to the screen reloads the
            // list.
            loadTask = new IgnoreListLoader(listView.getContext());
            loadTask.listener = loadListener;
            BaseAsyncTask.runTask(loadTask);
        }
    }

    @Override
    public final void onViewDetached() {
        if (loadTask != null) {
            // The listener is cleared before cancelling, which removes the link from the task back
            // to this presenter's callbacks.
            loadTask.listener = null;
            loadTask.cancel(true);
            loadTask = null;
        }
        if (ignoreTask != null) {
            ignoreTask.listener = null;
            ignoreTask.cancel(true);
            ignoreTask = null;
        }

        super.onViewDetached();
    }

    @Override
    public final void addListener(IgnoredApp appData) {
        final IgnoreListContract.IgnoreListView listView = view;
        if (listView == null) {
            return;
        }
        // Each call replaces the previous task in the field, so an earlier task keeps running but
        // is no longer cancelled on detach.
        ignoreTask = new IgnoreAppTask(listView.getContext(), appData);
        ignoreTask.listener = ignoreListener;
        BaseAsyncTask.runTask(ignoreTask);
    }
}
