/*
 * Pairs a presenter that adds no methods with a view that shows a themed colour result and exposes
 * its Context.
 */
package com.alsato.boost.main.ui.contract;

import android.content.Context;

import com.alsato.boost.common.ThemeColorManager;
import com.welvelix.common.ui.mvp.MvpView;

public interface BoostContract {
    interface Presenter extends com.welvelix.common.ui.mvp.presenter.Presenter {
    }

    interface View extends MvpView {
        void showResult(ThemeColorManager.ColorTriple colorTriple);

        Context getContext();
    }
}
