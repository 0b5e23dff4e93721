package com.alsato.boost.appdiary.ui.presenter;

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

public class TodayAppUsagePresenter extends BasePresenter implements AppUsageContract.Presenter {
    private boolean loadPending = false;
    private b_2 pendingTask;

    @Override
    public final void onTakeView(MvpView view) {
        // Without usage access nothing is queried; loadPending lets onResume retry once access has
        // been granted.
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
        // The flag is cleared before loading, so later resumes do not start another query.
        if (loadPending && PermissionHelper.isUsageGranted(view.m())) {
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
                AppUsageSummary summary = AppDiaryManager.getInstance(view.m()).queryUsageSummary();
                emitter.a(summary);
                emitter.S_();
            }
        }).b(c.b.h.a_2.c()).a(c.b.a.b.a_2.a()).a(new d_2() {
            @Override
            public final void a(Object o) throws Exception {
                AppUsageSummary summary = (AppUsageSummary) o;
                // Reads the presenter's current view rather than the captured one, because the
                // view may detach while the query runs.
                AppUsageContract.UsageView currentView = (AppUsageContract.UsageView) TodayAppUsagePresenter.this.view;
                if (currentView != null) {
                    currentView.showUsage(summary);
                }
            }
        });
    }
}
