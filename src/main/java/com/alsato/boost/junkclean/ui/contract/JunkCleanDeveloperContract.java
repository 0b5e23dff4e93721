/*
 * Pairs a view that shows text messages, integer progress and a finish signal with a presenter
 * offering two parameterless operations that feed it.
 */
package com.alsato.boost.junkclean.ui.contract;

import android.content.Context;

import com.welvelix.common.ui.mvp.MvpView;

public interface JunkCleanDeveloperContract {
    interface View2 extends MvpView {
        void showTaskMessage(String string);
        void showTaskProgress(int progress);
        void showScanFinished();
        Context getContext();
    }

    interface Presenter extends com.welvelix.common.ui.mvp.presenter.Presenter {
        void scanDeveloperJunk();
        void createTestLogs();
    }
}
