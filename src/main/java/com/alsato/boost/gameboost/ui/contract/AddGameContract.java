/*
 * MVP contract for choosing games to add: the presenter loads candidate games and adds one, and
 * the view shows a loading state, the list, and each game once it is added.
 */
package com.alsato.boost.gameboost.ui.contract;

import android.content.Context;

import com.alsato.boost.gameboost.model.GameApp;
import com.welvelix.common.ui.mvp.MvpView;

import java.util.List;

public interface AddGameContract {
    interface View extends MvpView {
        Context getContext();

        void showLoading();

        void showGames(List<GameApp> gameApps);

        void onGameAdded(GameApp gameApp);
    }

    interface Presenter extends com.welvelix.common.ui.mvp.presenter.Presenter {
        void loadGames();

        void addGame(GameApp gameApp);
    }
}
