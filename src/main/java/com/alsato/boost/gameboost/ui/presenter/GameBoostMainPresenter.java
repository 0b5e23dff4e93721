/*
 * Loads the game list for the main screen and runs ClearNewFlagTask for a game passed to
 * boostGame, each as a background task. The load result goes to showGames on the attached view.
 * The start of loading and the boost result are only logged, so the view gets no loading state and
 * no boost callback. Starting a task needs an attached view for its Context, and onViewDetached
 * unhooks and cancels the latest task of each kind.
 */
package com.alsato.boost.gameboost.ui.presenter;

import com.alsato.boost.gameboost.task.ClearNewFlagTask;
import com.alsato.boost.gameboost.task.LoadGamesTask;
import com.alsato.boost.gameboost.model.GameApp;
import com.alsato.boost.gameboost.ui.contract.GameBoostMainContract;
import com.welvelix.common.task.BaseAsyncTask;
import com.welvelix.common.ThinkLog;
import com.welvelix.common.ui.presenter.BasePresenter;

import java.util.List;

public class GameBoostMainPresenter extends BasePresenter<GameBoostMainContract.View>
        implements GameBoostMainContract.Presenter {
    private static final ThinkLog LOG = ThinkLog.getLogger(GameBoostMainPresenter.class);
    private LoadGamesTask loadTask;
    /**
     * Holds the latest ClearNewFlagTask started by boostGame; its long result reaches only the
     * log.
     */
    private ClearNewFlagTask boostTask;

    private final LoadGamesTask.Listener loadListener = new LoadGamesTask.Listener() {

        @Override
        public final void onLoadStart(String message) {
            LOG.detail("==> onLoadStart: " + message);
        }

        @Override
        public final void onGamesLoaded(List<GameApp> result) {
            LOG.detail("==> onLoadComplete");
            GameBoostMainContract.View view = GameBoostMainPresenter.this.view;
            if (view == null) {
                return;
            }
            view.showGames(result);
        }
    };

    private final ClearNewFlagTask.Listener boostListener = new ClearNewFlagTask.Listener() {
        @Override
        public final void onResult(long cleared) {
            LOG.detail("==> onBoostGameComplete " + cleared);
        }
    };

    /**
     * Listeners are cleared before cancel so the tasks stop referencing this presenter's
     * listeners, and nulling the fields makes a repeated detach do nothing.
     */
    @Override
    public final void onViewDetached() {
        if (this.loadTask != null) {
            this.loadTask.listener = null;
            this.loadTask.cancel(true);
            this.loadTask = null;
        }
        if (this.boostTask != null) {
            this.boostTask.listener = null;
            this.boostTask.cancel(true);
            this.boostTask = null;
        }
    }

    @Override
    public final void loadGames() {
        GameBoostMainContract.View view = this.view;
        if (view == null) {
            return;
        }
        this.loadTask = new LoadGamesTask(view.getContext());
        this.loadTask.listener = this.loadListener;
        BaseAsyncTask.runTask(this.loadTask, new Void[0]);
    }

    @Override
    public final void boostGame(GameApp gameApp) {
        GameBoostMainContract.View view = this.view;
        if (view == null) {
            return;
        }
        this.boostTask = new ClearNewFlagTask(view.getContext(), gameApp);
        this.boostTask.listener = this.boostListener;
        BaseAsyncTask.runTask(this.boostTask, new Void[0]);
    }
}
