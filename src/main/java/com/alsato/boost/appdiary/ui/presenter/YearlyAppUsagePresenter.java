/*
 * Builds a usage summary for the past year straight from UsageStatsManager on an IO thread and
 * hands it to the attached view's showUsage on the main thread. A load starts on attach if usage
 * access is granted; otherwise loadPending defers it to the first onResume that finds the
 * permission granted. onViewDetached disposes a load still in flight.
 */
package com.alsato.boost.appdiary.ui.presenter;

import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import com.alsato.boost.appdiary.model.AppUsageSummary;
import com.alsato.boost.appdiary.report.AppDiaryManager;
import com.alsato.boost.appdiary.ui.contract.AppUsageContract;
import com.alsato.boost.common.PermissionHelper;
import com.welvelix.common.ui.presenter.BasePresenter;
import com.welvelix.common.ui.mvp.MvpView;

import java.util.Calendar;
import java.util.List;

public class YearlyAppUsagePresenter extends BasePresenter implements AppUsageContract.Presenter {
    /**
     * Set when attach finds no usage permission; cleared just before the deferred load, so one
     * grant triggers one load.
     */
    private boolean loadPending = false;
    private Disposable pendingTask;

    @Override
    public final void onViewAttached(MvpView view) {
        if (PermissionHelper.isUsageGranted(((AppUsageContract.UsageView) view).getContext())) {
            loadUsageStats();
        } else {
            loadPending = true;
        }
    }

    @Override
    public final void onResume() {
        AppUsageContract.UsageView view = (AppUsageContract.UsageView) this.view;
        if (view == null) {
            return;
        }
        // Ordinary resumes after a completed load do nothing, because loadPending is already
        // false.
        if (loadPending && PermissionHelper.isUsageGranted(view.getContext())) {
            loadPending = false;
            loadUsageStats();
        }
    }

    @Override
    public final void onViewDetached() {
        // Disposing stops the result from reaching a view that is going away.
        if (pendingTask != null && !pendingTask.isDisposed()) {
            pendingTask.dispose();
            pendingTask = null;
        }
    }

    private void loadUsageStats() {
        final AppUsageContract.UsageView view = (AppUsageContract.UsageView) this.view;
        if (view == null) {
            return;
        }
        pendingTask = Observable.create(new ObservableOnSubscribe<AppUsageSummary>() {
            @Override
            public final void subscribe(ObservableEmitter<AppUsageSummary> emitter) {
                AppDiaryManager appDiaryManager = AppDiaryManager.getInstance(view.getContext());
                AppUsageSummary summary = new AppUsageSummary();
                Calendar calendar = Calendar.getInstance();
                // The window starts at the same instant one calendar year back: a load at time T
                // queries from T minus one year up to T.
                calendar.add(Calendar.YEAR, -1);

                UsageStatsManager usageStatsManager = (UsageStatsManager) appDiaryManager.context.getSystemService(Context.USAGE_STATS_SERVICE);
                // If the service is unavailable, the failure is only logged and a newly
                // constructed summary with no stats collected into it is still emitted, so the
                // view always gets a result.
                if (usageStatsManager == null) {
                    AppDiaryManager.logger.debug("Fail to get UsageStatsManager");
                } else {
                    // Requests yearly buckets over that window and lets AppDiaryManager fold the
                    // returned list into summary.
                    List<UsageStats> usageStatsList = usageStatsManager.queryUsageStats(UsageStatsManager.INTERVAL_YEARLY, calendar.getTimeInMillis(), System.currentTimeMillis());
                    appDiaryManager.collectUsageStats(appDiaryManager.context, summary, usageStatsList);
                }
                emitter.onNext(summary);
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Object>() {
            @Override
            public final void accept(Object o) throws Exception {
                AppUsageSummary summary = (AppUsageSummary) o;
                // Re-reads the presenter's view at delivery, since it may have been cleared or
                // replaced while the query ran.
                AppUsageContract.UsageView currentView = (AppUsageContract.UsageView) YearlyAppUsagePresenter.this.view;
                if (currentView != null) {
                    currentView.showUsage(summary);
                }
            }
        });
    }
}
