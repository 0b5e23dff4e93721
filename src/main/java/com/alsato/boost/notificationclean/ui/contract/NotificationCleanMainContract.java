/*
 * Declares the contract between the main notification-clean screen and its presenter: the
 * presenter loads recent notifications and runs cleaning, and the view receives a notification
 * cursor and the clean-complete and clean-finished callbacks.
 */
package com.alsato.boost.notificationclean.ui.contract;

import android.content.Context;

import com.alsato.boost.notificationclean.db.NotificationInfoCursor;
import com.welvelix.common.ui.mvp.MvpView;

public interface NotificationCleanMainContract {

    interface View2 extends MvpView {
        void showCursor(NotificationInfoCursor cursor);

        Context getContext();

        void showCleanComplete();

        void onCleanFinished();
    }

    interface Presenter extends com.welvelix.common.ui.mvp.presenter.Presenter {
        void setNotificationTypeFilter(int type);

        void loadJunkNotifications();

        void cleanJunkNotifications();
    }
}
