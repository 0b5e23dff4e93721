/*
 * Defines the view and presenter pair for the main cleaner screen. The presenter checks or
 * requests storage permissions, scans for junk and cleans one category. The view receives the
 * permission outcome, the start of each scan and the scan result.
 */
package com.alsato.boost.whatsappcleaner.ui.contract;

import android.content.Context;

import com.alsato.boost.whatsappcleaner.model.JunkCategory2;
import com.alsato.boost.whatsappcleaner.model.JunkScanResult;
import com.welvelix.common.ui.mvp.MvpView;

public interface WhatsAppCleanerMainContract {

    interface View2 extends MvpView {

        Context getContext();

        /**
         * 检查权限结果
         * @param hasPermissions 是否有权限
         */
        void showPermissionResult(boolean hasPermissions);

        /**
         * 扫描开始
         */
        void onScanStart();

        /**
         * 扫描完成，展示扫描结果
         */
        void showScanResult(JunkScanResult junkScanResult);
    }

    interface Presenter extends com.welvelix.common.ui.mvp.presenter.Presenter {

        void checkPermissions();

        void scanJunk();

        void startClean(JunkCategory2 junkCategory);
    }
}
