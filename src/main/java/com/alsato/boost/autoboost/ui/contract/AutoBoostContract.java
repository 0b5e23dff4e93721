/*
 * Declares the auto boost contract: a presenter that boosts a collection of running apps, and a
 * view that is told when the scan starts and how it progresses.
 */
package com.alsato.boost.autoboost.ui.contract;

import android.content.Context;

import com.alsato.boost.phoneboost.model.RunningApp;
import com.welvelix.common.ui.mvp.MvpView;

import java.util.Collection;

public interface AutoBoostContract {
    interface Presenter extends com.welvelix.common.ui.mvp.presenter.Presenter {

        void boostApps(final Collection<RunningApp> apps);
    }

    interface View2 extends MvpView {

        /**
         * Receives the released memory and the app count that the kill task reports when it
         * finishes.
         */
        void updateProgress(final long progress, final int total);

        Context getContext();

        void onScanStarted();

    }
}
