/*
 * Links the network analysis screen and its presenter: the view offers display callbacks and its
 * Context, while the presenter offers checkPermissions, which ends in setScanning, and
 * startAnalysis, which leads to showEmptyState and then repeated showNetworkInfo calls.
 */
package com.alsato.boost.networkanalysis.ui.contract;

import android.content.Context;

import com.alsato.boost.networkanalysis.model.AppInfo;
import com.alsato.boost.networkanalysis.model.NetworkSpeedStat;
import com.welvelix.common.ui.mvp.MvpView;

import java.util.Set;

public interface NetworkAnalysisMainContract {

    interface View2 extends MvpView {

        void setStatusText(String text);
        void setScanning(boolean scanning);

        Context getContext();

        void showEmptyState();

        void clearAdapter();

        void showNetworkInfo(boolean inChangeNetwork, NetworkSpeedStat speedStat, Set<AppInfo> selectedApps);
    }

    interface Presenter extends com.welvelix.common.ui.mvp.presenter.Presenter<View2> {

        void checkPermissions();

        void startAnalysis();
    }
}
