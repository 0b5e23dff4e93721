/*
 * The view shows scan progress, then either an empty state or the content, and a colour result,
 * while the presenter exposes a checked state and a toggle call.
 */
package com.alsato.boost.main.ui.contract;

import android.content.Context;

import com.alsato.boost.common.ThemeColorManager;
import com.welvelix.common.ui.mvp.MvpView;

public interface ScanContract {
    interface View extends MvpView {
        void showProgress(int progress);

        void showResult(ThemeColorManager.ColorTriple colorTriple);

        void showEmpty();

        void showContent();

        Context getContext();
    }

    interface Presenter extends com.welvelix.common.ui.mvp.presenter.Presenter {
        boolean isChecked();

        void toggle();
    }
}
