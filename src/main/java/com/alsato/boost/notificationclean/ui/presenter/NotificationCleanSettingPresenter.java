/*
 * Loads the per-app notification settings in the background and flips one app's intercept setting
 * in the database. loadSettings shows a loading state, subscribes to the package list from
 * NotificationListLoader on an io thread and hands the result to showSettings on the main thread.
 * Each load observer is kept in a CompositeDisposable that is created on attach and cleared on
 * detach, so a load still running when the view leaves stops calling back. updateAppConfig writes
 * directly to the notification_clean_config table on the calling thread.
 */
package com.alsato.boost.notificationclean.ui.presenter;

import android.content.ContentValues;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;

import com.alsato.boost.common.appnamedb.BaseDatabaseHelper;
import com.alsato.boost.notificationclean.a.NotificationListLoader;
import com.alsato.boost.notificationclean.db.NotificationConfigDatabase;
import com.alsato.boost.notificationclean.model.AppNotificationConfig;
import com.alsato.boost.notificationclean.ui.contract.NotificationCleanSettingContract;
import com.welvelix.common.ThinkLog;
import com.welvelix.common.ui.presenter.BasePresenter;

import java.util.ArrayList;
import java.util.List;

public class NotificationCleanSettingPresenter extends BasePresenter<NotificationCleanSettingContract.View2>
        implements NotificationCleanSettingContract.Presenter {
    private static ThinkLog LOG = ThinkLog.getLogger(NotificationCleanSettingPresenter.class);

    private io.reactivex.disposables.CompositeDisposable disposables;

    @Override
    public void onViewAttached(NotificationCleanSettingContract.View2 view) {
        super.onViewAttached(view);
        // A fresh container per attach; loadSettings adds to it, so onViewAttached must have run
        // first.
        disposables = new io.reactivex.disposables.CompositeDisposable();
    }

    @Override
    public void onViewDetached() {
        // Dispose all held subscriptions without marking the container as disposed
        disposables.clear();
        super.onViewDetached();
    }

    @Override
    public void loadSettings(PackageManager pm) {
        NotificationCleanSettingContract.View2 view = this.view;
        if (null == view) {
            return;
        }
        // The loading state stays until onNext or onError calls showSettings.
        view.showLoading();

        LOG.detail("=> load Settings");
        // On error a log line is written and the view is shown an empty settings list.
        io.reactivex.Observable<List<AppNotificationConfig>> observable = NotificationListLoader.getPackagesList(view.getContext(), pm)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread());
        // A DisposableObserver can be added to the container and cancelled there, after which none
        // of these callbacks run.
        io.reactivex.observers.DisposableObserver<List<AppNotificationConfig>> observer = new io.reactivex.observers.DisposableObserver<List<AppNotificationConfig>>() {
            @Override
            public void onNext(List<AppNotificationConfig> appNotificationConfigs) {
                // Re-read on delivery since the view may have detached while the load ran.
                NotificationCleanSettingContract.View2 view = NotificationCleanSettingPresenter.this.view;
                if (null == view) {
                    return;
                }
                LOG.detail("=> load Settings complete");
                view.showSettings(appNotificationConfigs);
            }

            @Override
            public void onError(Throwable e) {
                LOG.error("=> load error, e: ", e);
                NotificationCleanSettingContract.View2 view = NotificationCleanSettingPresenter.this.view;
                if (null == view) {
                    return;
                }
                view.showSettings(new ArrayList<AppNotificationConfig>());
            }

            // Nothing to do on completion; the list arrives through onNext.
            @Override
            public void onComplete() {

            }
        };
        observable.subscribe(observer);

        disposables.add(observer);
    }

    @Override
    public void updateAppConfig(final AppNotificationConfig appConfig) {
        NotificationCleanSettingContract.View2 view = this.view;
        if (null == view) {
            return;
        }
        // Toggles the value: 0 becomes 1, and any other value, such as 1 or 2, becomes 0. The
        // object keeps the new value whether or not the write below matches a row.
        appConfig.interceptType = appConfig.interceptType == 0 ? 1 : 0;
        BaseDatabaseHelper configDb = new NotificationConfigDatabase(view.getContext());
        ContentValues values = new ContentValues();
        values.put("intercept_type", appConfig.interceptType);
        SQLiteDatabase db = configDb.database.getWritableDatabase();
        // Binds the package name to the placeholder and returns how many rows changed; no row is
        // inserted, so a package without a row gives 0.
        int result = db.update("notification_clean_config",
                values,
                "package_name=?",
                new String[]{appConfig.packageName});
        if (result > 0) {
            LOG.detail("=> update Config success");
        } else {
            LOG.detail("=> update Config failed");
        }
    }
}
