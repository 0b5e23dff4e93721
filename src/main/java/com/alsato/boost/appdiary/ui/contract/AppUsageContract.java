/*
 * Pairs a marker presenter type with a view that supplies a Context and receives an
 * AppUsageSummary through showUsage.
 */
package com.alsato.boost.appdiary.ui.contract;

import android.content.Context;

import com.alsato.boost.appdiary.model.AppUsageSummary;
import com.welvelix.common.ui.mvp.presenter.IPresenter;
import com.welvelix.common.ui.mvp.MvpView;

public interface AppUsageContract {
    interface Presenter extends IPresenter {
    }

    interface UsageView extends MvpView {
        // Implemented by the hosting fragment's inherited context getter
        Context getContext();

        void showUsage(AppUsageSummary summary);
    }
}
