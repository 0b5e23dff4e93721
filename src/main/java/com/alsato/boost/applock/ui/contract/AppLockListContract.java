/*
 * Pairs a view that toggles a loading indicator and shows CountableSection rows with a presenter
 * that loads apps and locks a chosen set of PackageItem entries.
 */
package com.alsato.boost.applock.ui.contract;

import android.content.Context;

import com.alsato.boost.applock.c.PackageItem;
import com.alsato.boost.applock.ui.adapter.CountableSection;
import com.welvelix.common.ui.presenter.Presenter;
import com.welvelix.common.ui.mvp.MvpView;

import java.util.List;
import java.util.Set;

public interface AppLockListContract {

    interface AppLockListView extends MvpView {

        Context getHostContext();

        void showLoading();

        void hideLoading();

        void showApps(List<CountableSection> itemList);
    }

    interface AppLockListPresenter extends Presenter {

        void loadApps();

        /**
         * Takes the whole selection in one call rather than item by item.
         */
        void lockApps(Set<PackageItem> packageSet);
    }
}
