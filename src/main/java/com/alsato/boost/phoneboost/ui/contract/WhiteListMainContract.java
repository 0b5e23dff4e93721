/*
 * Pairs a view that shows a loading state, a list of installed apps and a confirmation for each
 * removed app with a presenter whose one action removes an app from the white list.
 */
package com.alsato.boost.phoneboost.ui.contract;

import android.content.Context;

import com.alsato.boost.phoneboost.model.InstalledApp;
import com.welvelix.common.ui.presenter.Presenter;
import com.welvelix.common.ui.mvp.MvpView;

import java.util.List;

/**
 * This specifies the contract between the view and the presenter.
 */
public interface WhiteListMainContract {
    interface WhiteListMainView extends MvpView {
        void showLoading();

        void showApps(List<InstalledApp> apps);

        /**
         * The presenter calls this from the removal task's callback, passing the app the task
         * reports, and only while a view is attached.
         */
        void onAppRemoved(InstalledApp app);

        Context getContext();
    }

    interface WhiteListMainPresenterActions extends Presenter {
        void removeFromWhiteList(InstalledApp app);
    }
}
