/*
 * Pairs a view that shows a clean starting and the number of bytes cleaned with a presenter that
 * starts cleaning one JunkItemSummary.
 */
package com.alsato.boost.junkclean.ui.contract;

import android.content.Context;

import com.alsato.boost.junkclean.model.JunkItemSummary;
import com.welvelix.common.ui.mvp.MvpView;

public interface CleanJunkContract {
    interface View2 extends MvpView {
        void showCleanStart();
        void showCleanedSize(long size);
        Context getContext();
    }

    interface Presenter extends com.welvelix.common.ui.mvp.presenter.Presenter {
        void startCleaning(JunkItemSummary itemSummary);
    }
}
