/*
 * Declares the presenter and view pair for the ignored-apps screen. The view shows a loading
 * state, the ignored-app list and each app that is un-ignored, and the presenter starts a task for
 * a chosen app.
 */
package com.alsato.boost.antivirus.ui.contract;

import android.content.Context;

import com.alsato.boost.antivirus.model.IgnoredApp;
import com.welvelix.common.ui.presenter.Presenter;
import com.welvelix.common.ui.mvp.MvpView;

import java.util.List;

public interface IgnoreListContract {
    interface IgnoreListPresenter extends Presenter {
        void addListener(IgnoredApp appData);
    }

    interface IgnoreListView extends MvpView {
        void showAppUnignored(IgnoredApp app);

        void showIgnoredApps(List<IgnoredApp> apps);

        Context getContext();

        void showLoading();
    }
}
