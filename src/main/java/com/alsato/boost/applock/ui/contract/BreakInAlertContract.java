/*
 * Pairs a break-in alert view, fed through database Cursor objects for the first rows, one
 * selected alert or further rows, with a presenter that loads, saves and clears alerts.
 */
package com.alsato.boost.applock.ui.contract;

import android.content.Context;
import android.database.Cursor;

import com.welvelix.common.ui.presenter.Presenter;
import com.welvelix.common.ui.mvp.MvpView;

import java.util.Map;

public interface BreakInAlertContract {

    interface BreakInAlertView extends MvpView {

        Context getHostContext();

        void showEmptyAlerts();

        void showAlerts(Cursor alertCursor);

        void showAlertPage(Cursor data, int selectedAlertId);

        void appendAlerts(Cursor moreCursor);
    }

    interface BreakInAlertPresenter extends Presenter {

        void loadAlerts();

        void saveAlert(long timeInMillis, String appName, int failedAttempts);

        /**
         * Each map entry ties an alert id to a path string.
         */
        void saveAlertPaths(Map<Long, String> alertIdPathMap);

        void clearAlerts();
    }
}
