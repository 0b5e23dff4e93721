/*
 * A settings view with a loading state, a colour result and a Context, paired with a presenter
 * that adds no methods to the base Presenter.
 */
package com.alsato.boost.main.ui.contract;

import android.content.Context;

import com.alsato.boost.common.ThemeColorManager;
import com.welvelix.common.ui.mvp.MvpView;

public interface SettingsContract {
    interface View2 extends MvpView {
        void showResult(ThemeColorManager.ColorTriple colorTriple);

        void setLoading(boolean loading);

        Context getContext();
    }

    interface Presenter extends com.welvelix.common.ui.mvp.presenter.Presenter {
    }
}
