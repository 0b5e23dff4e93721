/*
 * Declares a selection view that shows an app list together with the subset already chosen and can
 * close itself; its presenter adds no calls beyond the base Presenter.
 */
package com.alsato.boost.applock.ui.contract;

import android.content.Context;

import com.alsato.boost.applock.c.PackageItem;
import com.welvelix.common.ui.presenter.Presenter;
import com.welvelix.common.ui.mvp.MvpView;

import java.util.List;
import java.util.Set;

public interface AppLockSelectionContract {

    interface AppLockSelectionView extends MvpView {

        Context getHostContext();

        void showSelectedApps(List<PackageItem> appList, Set<PackageItem> selectedApps);

        void finishSelection();
    }

    interface AppLockSelectionPresenter extends Presenter {

    }
}
