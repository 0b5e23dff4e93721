package com.alsato.boost.appdiary.ui.presenter;

import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;

import c.b.b.b_2;
import c.b.d.d_2;
import c.b.f_2;
import c.b.g_2;
import c.b.h_2;

import com.alsato.boost.appdiary.model.AppUsageSummary;
import com.alsato.boost.appdiary.report.AppDiaryManager;
import com.alsato.boost.appdiary.ui.contract.AppUsageContract;
import com.alsato.boost.common.PermissionHelper;
import com.welvelix.common.ui.presenter.BasePresenter;
import com.welvelix.common.ui.mvp.MvpView;

import java.util.Calendar;
import java.util.List;

public class YearlyAppUsagePresenter extends BasePresenter implements AppUsageContract.Presenter {
    private boolean loadPending = false;
    private b_2 pendingTask;

    @Override
    public final void onTakeView(MvpView view) {
        // Without usage access the load waits for onResume, where loadPending is checked again.
        if (PermissionHelper.isUsageGranted(((AppUsageContract.UsageView) view).m())) {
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
        if (loadPending && PermissionHelper.isUsageGranted(view.m())) {
            // The flag is cleared first, so each grant triggers exactly one load.
            loadPending = false;
            loadUsageStats();
        }
    }

    @Override
    public final void onViewDetached() {
        // Only this method releases the held task reference, once the view has gone.
        if (pendingTask != null && !pendingTask.b()) {
            pendingTask.a();
            pendingTask = null;
        }
    }

    private void loadUsageStats() {
        final AppUsageContract.UsageView view = (AppUsageContract.UsageView) this.view;
        if (view == null) {
            return;
        }
        pendingTask = f_2.a(new h_2<AppUsageSummary>() {
            @Override
            public final void a(g_2<AppUsageSummary> emitter) {
                AppDiaryManager appDiaryManager = AppDiaryManager.getInstance(view.m());
                AppUsageSummary summary = new AppUsageSummary();
                Calendar calendar = Calendar.getInstance();
                // The query window starts one year before now and ends at
                // System.currentTimeMillis(), so it covers the last 12 months.
                calendar.add(Calendar.YEAR, -1);

                UsageStatsManager usageStatsManager = (UsageStatsManager) appDiaryManager.context.getSystemService(Context.USAGE_STATS_SERVICE);
                // If the service is unavailable, an empty summary is still emitted, so the view
                // gets a result instead of none.
                if (usageStatsManager == null) {
                    AppDiaryManager.logger.debug("Fail to get UsageStatsManager");
                } else {
                    List<UsageStats> usageStatsList = usageStatsManager.queryUsageStats(UsageStatsManager.INTERVAL_YEARLY, calendar.getTimeInMillis(), System.currentTimeMillis());
                    appDiaryManager.collectUsageStats(appDiaryManager.context, summary, usageStatsList);
                }
                emitter.a(summary);
                emitter.S_();
            }
        }).b(c.b.h.a_2.c()).a(c.b.a.b.a_2.a()).a(new d_2() {
            @Override
            public final void a(Object o) throws Exception {
                AppUsageSummary summary = (AppUsageSummary) o;
                // Uses the current view, not the captured one, because the view may have detached
                // while the query ran.
                AppUsageContract.UsageView currentView = (AppUsageContract.UsageView) YearlyAppUsagePresenter.this.view;
                if (currentView != null) {
                    currentView.showUsage(summary);
                }
            }
        });
    }
}
