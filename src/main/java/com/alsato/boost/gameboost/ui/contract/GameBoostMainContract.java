/*
 * MVP contract for the main game list: the presenter loads games and runs a boost action on one of
 * them, and the view shows the list.
 */
package com.alsato.boost.gameboost.ui.contract;

import android.content.Context;

import com.alsato.boost.gameboost.model.GameApp;
import com.welvelix.common.ui.mvp.MvpView;

import java.util.List;

public interface GameBoostMainContract {
    interface View extends MvpView {
        Context getContext();

        void showGames(List<GameApp> gameApps);
    }

    interface Presenter extends com.welvelix.common.ui.mvp.presenter.Presenter {
        void loadGames();

        void boostGame(GameApp gameApp);
    }
}
