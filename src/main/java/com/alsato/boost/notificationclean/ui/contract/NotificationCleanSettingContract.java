/*
 * Declares the contract for the notification-clean settings screen: the presenter loads per-app
 * configs using a PackageManager and toggles one app's config, while the view shows a loading
 * state and then the list.
 */
package com.alsato.boost.notificationclean.ui.contract;

import android.content.Context;
import android.content.pm.PackageManager;

import com.alsato.boost.notificationclean.model.AppNotificationConfig;
import com.welvelix.common.ui.mvp.MvpView;

import java.util.List;

public interface NotificationCleanSettingContract {

    interface View2 extends MvpView {
        Context getContext();

        void showLoading();

        void showSettings(List<AppNotificationConfig> newPackages);
    }

    interface Presenter extends com.welvelix.common.ui.mvp.presenter.Presenter {
        void loadSettings(PackageManager pm);

        void updateAppConfig(AppNotificationConfig appConfig);
    }
}
