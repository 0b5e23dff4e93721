/*
 * Shows recent break-in reports after an unlock and marks them as seen. onResume builds the data
 * on an io thread with RxJava and delivers it on the main thread to the view's showLockType.
 * onPause disposes that subscription and, on a new thread, sets is_new to 0 for every row of
 * break_in_report. reportManager is set in onViewAttached, so both methods depend on it having
 * run.
 */
package com.alsato.boost.applock.ui.presenter;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import com.alsato.boost.applock.business.BreakInCapture;
import com.alsato.boost.applock.c.LockedAppInfo;
import com.alsato.boost.applock.database.BreakInReportDao.BreakInReport;
import com.alsato.boost.applock.ui.adapter.AppInfoAdapter.AppInfoAdapterData;
import com.alsato.boost.applock.ui.contract.LockTypeContract.LockTypePresenter;
import com.alsato.boost.applock.ui.contract.LockTypeContract.LockTypeView;
import com.alsato.boost.common.config.CollectionUtils;
import com.welvelix.common.ui.mvp.MvpView;
import com.welvelix.common.ui.presenter.BasePresenter;
import com.welvelix.common.util.AndroidUtils;

import java.util.ArrayList;
import java.util.List;

public class BreakInAlertsAfterUnlockPresenter extends BasePresenter implements LockTypePresenter {

    //入侵记录的管理
    private BreakInCapture reportManager;

    //订阅
    private Disposable subscription;

    @Override
    public void onViewAttached(MvpView view) {
        LockTypeView applockView = (LockTypeView) view;

        reportManager = BreakInCapture.getInstance(applockView.getHostContext());
    }

    @Override
    public void onResume() {
        //RxJava的用法
        subscription = Observable.create(new ObservableOnSubscribe<AppInfoAdapterData>() {

            @Override
            public void subscribe(ObservableEmitter<AppInfoAdapterData> emitter) {
                AppInfoAdapterData items = buildUnlockAlerts();
                // RxJava refuses a null item, so no reports emits nothing.
                if (items != null) {
                    emitter.onNext(items);
                }
                emitter.onComplete();
            }
                //在后台线程执行，然后在主线程中回调
        }).subscribeOn(Schedulers.io())
          .observeOn(AndroidSchedulers.mainThread())

                .subscribe(new Consumer() {
            @Override
            public void accept(Object items) throws Exception {
                // The view is checked again on the main thread because it can detach while the io
                // work runs.
                LockTypeView applockView = (LockTypeView) view;
                if (applockView == null) {
                    return;
                }

                applockView.showLockType((AppInfoAdapterData) items);
            }
        });
    }

    @Override
    public void onPause() {
        //如果订阅对象不为空而且没有被取消，则取消订阅
        if (subscription != null && !subscription.isDisposed()) {
            subscription.dispose();
            subscription = null;
        }

        //更新 is_new 的记录
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The update has no where clause, so every report is marked seen, not only the
                // ones shown, even when onResume delivered nothing.
                SQLiteDatabase db = reportManager.database.database.getWritableDatabase();
                ContentValues values = new ContentValues();
                values.put("is_new", 0);
                db.update("break_in_report", values, null, null);
            }
        }).start();
    }

    private AppInfoAdapterData buildUnlockAlerts() {
        // Runs on the io scheduler and reads the view field from there; a null view or an empty
        // report list yields null, which subscribe turns into a completion with no item.
        LockTypeView applockView = (LockTypeView) view;
        if (applockView == null) {
            return null;
        }

        //从数据库中获取被截图的List
        List<BreakInReport> list = reportManager.database.getBreakInReports();
        if (CollectionUtils.isEmpty(list)) {
            return null;
        }

        AppInfoAdapterData holder = new AppInfoAdapterData();
        // At most ten reports are kept. With 14 reports, the first ten are kept and hasMore is set
        // to true; with ten or fewer, hasMore is left untouched.
        if (list.size() > 10) {
            list = list.subList(0, 10);
            holder.hasMore = true;
        }

        List<LockedAppInfo> items = new ArrayList<>();
        for (BreakInReport cell : list) {
            // Each entry is titled with the app name looked up from the report's package name.
            String title = AndroidUtils.getAppName(applockView.getHostContext(), cell.packageName);
            LockedAppInfo item = new LockedAppInfo(title, cell);
            items.add(item);
        }
        holder.items = items;
        return holder;
    }
}
