/*
 * Defines the view and presenter pair for the junk message screen. The presenter groups a list of
 * junk files and cleans a selected subset. The view receives the groups, a message string through
 * showError, and the groups handed back once cleaning ends.
 */
package com.alsato.boost.whatsappcleaner.ui.contract;

import android.content.Context;

import com.alsato.boost.whatsappcleaner.model.JunkFile;
import com.alsato.boost.whatsappcleaner.model.JunkGroup;
import com.welvelix.common.ui.mvp.MvpView;

import java.util.List;
import java.util.Set;

public interface WhatsAppCleanerJunkMessageContract {

    interface View2 extends MvpView {

        Context getContext();

        void showJunkGroups(List<JunkGroup> junkGroups);

        void showError(String error);

        /**
         * 清理完成
         */
        void showCleanComplete(List<JunkGroup> junkGroups);
    }

    interface Presenter extends com.welvelix.common.ui.mvp.presenter.Presenter {

        void loadJunk(List<JunkFile> junkFileList);

        void cleanJunk(List<JunkGroup> junkGroups, Set<JunkFile> junkFileSet);
    }
}
