/*
 * MVP contract for removing games: the presenter loads games and removes a chosen set, while the
 * view shows loading, then the list, then a signal once removal finishes.
 */
package com.alsato.boost.gameboost.ui.contract;

import android.content.Context;

import com.alsato.boost.gameboost.model.GameApp;
import com.welvelix.common.ui.mvp.MvpView;

import java.util.List;
import java.util.Set;

public interface RemoveGameContract {
    interface View extends MvpView {
        Context getContext();

        void showGames(List<GameApp> gameApps);

        void showLoading();

        void onRemoveComplete();
    }

    interface Presenter extends com.welvelix.common.ui.mvp.presenter.Presenter {
        void loadGames();

        void removeGames(Set<GameApp> removeSet);

    }
}
