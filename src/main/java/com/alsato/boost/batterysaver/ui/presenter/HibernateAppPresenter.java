/*
 * Hibernates running apps in the background for the hibernate screen. onViewAttached gets the
 * PhoneBoostManager from the view's context. Once a view is attached, startHibernate starts a new
 * thread that runs three passes three seconds apart. Each pass asks the manager for all running
 * apps and, when the list is not empty, hands it to getTotalMemory. The thread keeps running its
 * passes even if the view detaches later.
 */
package com.alsato.boost.batterysaver.ui.presenter;

import com.alsato.boost.batterysaver.ui.contract.HibernateAppContract;
import com.alsato.boost.phoneboost.PhoneBoostManager;
import com.alsato.boost.phoneboost.model.RunningApp;
import com.alsato.boost.phoneboost.model.ScanResult2;
import com.welvelix.common.ThinkLog;
import com.welvelix.common.ui.presenter.BasePresenter;
import com.welvelix.common.ui.mvp.MvpView;

import java.util.List;

public class HibernateAppPresenter extends BasePresenter implements HibernateAppContract.HibernateAppPresenterActions {

    private static final ThinkLog LOG = ThinkLog.getLogger(HibernateAppPresenter.class);

    private PhoneBoostManager mRunningAppManager;

    @Override
    protected void onViewAttached(MvpView view) {
        // The cast assumes the attached view implements HibernateAppView; any other MvpView throws
        // ClassCastException here.
        HibernateAppContract.HibernateAppView hibernateView = (HibernateAppContract.HibernateAppView) view;
        super.onViewAttached(hibernateView);

        // The manager is set only here, so startHibernate relies on onViewAttached having run; its view
        // check covers the unbound case.
        mRunningAppManager = PhoneBoostManager.getInstance(hibernateView.getContext());
    }

    /**
     * 休眠所选的应用
     */
    @Override
    public void startHibernate() {
        HibernateAppContract.HibernateAppView view = (HibernateAppContract.HibernateAppView) this.view;
        if (null == view) {
            return;
        }

        LOG.detail("hibernateSelectedApps");
        // Each call spawns its own thread, so two quick calls run their passes side by side.
        new Thread(this::hibernateAppsWithDelay).start();
    }

    /**
     * 间隔 3 秒，共休眠三次正在运行的应用
     */
    private void hibernateAppsWithDelay() {
        // 第一次休眠
        hibernateRunningApps();
        // 线程休眠3s
        try {
            // If the sleep is interrupted, the exception is logged and the next pass runs at once
            // rather than after the full three seconds.
            Thread.sleep(3000);
        } catch (InterruptedException e) {
            LOG.error(e);
        }
        // 第二次休眠
        hibernateRunningApps();

        // 线程休眠3s
        try {
            Thread.sleep(3000);
        } catch (InterruptedException e) {
            LOG.error(e);
        }
        // 第三次休眠
        hibernateRunningApps();
    }

    /**
     * 休眠全部正在运行的应用
     */
    private void hibernateRunningApps() {
        // The null type argument goes to the manager as it is; a null result or an empty app list
        // ends this pass with no further call.
        ScanResult2 scanResult = mRunningAppManager.getRunningAppsByType(null);
        if (scanResult == null) {
            return;
        }

        List<RunningApp> apps = scanResult.runningApps;
        if (apps == null || apps.isEmpty()) {
            return;
        }

        mRunningAppManager.getTotalMemory(apps);
    }
}
