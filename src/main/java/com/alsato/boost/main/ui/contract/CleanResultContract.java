/*
 * Defines the view and presenter for a clean result. The view receives progress as a percent plus
 * a changed amount, a total count, a title, single MemoryInfo items and a final colour result, and
 * the presenter can be told to dismiss.
 */
package com.alsato.boost.main.ui.contract;

import android.content.Context;

import com.alsato.boost.common.ThemeColorManager;
import com.alsato.boost.phoneboost.model.MemoryInfo;
import com.welvelix.common.ui.mvp.MvpView;

public interface CleanResultContract {
    interface View  extends MvpView {
        void showProgress(int percent, long changedAmount);
        void showCount(int total);
        void showTitle(String title);
        void showResult(ThemeColorManager.ColorTriple colorTriple);
        void showItem(MemoryInfo memoryInfo);

        Context getContext();
    }

    interface Presenter extends com.welvelix.common.ui.mvp.presenter.Presenter {
        void dismiss();
    }
}
