/*
 * Pairs a view that reports the start of cleaning and then its result with a presenter whose one
 * action takes a collection of running apps to clean.
 */
package com.alsato.boost.phoneboost.ui.contract;

import android.content.Context;

import com.alsato.boost.phoneboost.model.RunningApp;
import com.welvelix.common.ui.presenter.Presenter;
import com.welvelix.common.ui.mvp.MvpView;

import java.util.Collection;

/**
 * This specifies the contract between the view and the presenter.
 */
public interface CleanMemoryContract {
    interface CleanMemoryView extends MvpView {
        void showCleaningStart();

        /**
         * The presenter passes the kill task's killed size as the first argument and its killed
         * count as the second.
         */
        void showCleanResult(long cleanItemCount, int skippedItemCount);

        Context getContext();
    }

    interface CleanMemoryPresenterActions extends Presenter {
        void cleanApps(Collection<RunningApp> lruCacheApps);
    }
}
