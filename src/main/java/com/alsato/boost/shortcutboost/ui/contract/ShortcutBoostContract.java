/*
 * Pairs the view and presenter roles of the one-tap boost screen. The presenter offers only
 * startBoost, and the view lets it start the animation, pass the result, show the
 * already-optimized state and obtain a Context.
 */
package com.alsato.boost.shortcutboost.ui.contract;

import android.content.Context;

import com.welvelix.common.ui.mvp.MvpView;

public interface ShortcutBoostContract {
    interface View2 extends MvpView {
        void startBoostAnimation();

        void setBoostResult(boolean hasKilledApps, long killedMemory, int killedAppCount);

        void showAlreadyOptimized();

        Context provideContext();
    }

    interface Presenter extends com.welvelix.common.ui.mvp.presenter.Presenter {
        void startBoost();
    }
}
