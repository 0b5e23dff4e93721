/*
 * Splits the app manager screen into a view and a presenter: View2 receives loading progress, the
 * app list, empty state, per-app cleaning and cache-size results, selection counts and errors,
 * while Presenter takes scan start and stop plus uninstall and cache-clear requests.
 */
package com.alsato.boost.appmanager.ui.contract;

import android.content.Context;

import com.alsato.boost.appmanager.model.AppItem;
import com.welvelix.common.ui.mvp.MvpView;

import java.util.List;
import java.util.Set;

public interface AppManagerContract {
    interface View2 extends MvpView {
        Context getContext();

        void showProgress(int progress, int max);
        void showLoading2();
        void hideLoading();
        void showAppList(List<AppItem> appList);
        void showEmptyView();
        void hideEmptyView();
        void showCleanedApp(String pkgName);
        void showAppCacheSize(String packageName, int cacheSize);

        void showSelectionState(boolean canUnSelectAll, int selectedSize, int totalCount);
        void showError(String message);
    }

    interface Presenter extends com.welvelix.common.ui.mvp.presenter.Presenter {
        void startScan();
        void stopScan();
        /**
         * Bulk calls take sets of package names; the single-app calls below take one.
         */
        void uninstallApps(Set<String> packages);
        void clearAppsCache(Set<String> packages);
        void uninstallApp(String packageName);
        void clearAppCache(String packageName);
    }
}
