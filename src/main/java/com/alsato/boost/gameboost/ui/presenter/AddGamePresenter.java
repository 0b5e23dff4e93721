/*
 * Drives the add-game screen by running two background tasks and passing their results to the
 * attached view. loadGames starts a LoadCandidateGamesTask, whose start and finish callbacks
 * become showLoading and showGames. addGame starts an AddGameTask, whose result becomes
 * onGameAdded. Both need an attached view, first for its Context and then because each callback
 * rereads view and drops the result when it is null. onViewDetached unhooks and cancels whatever
 * tasks the fields still hold.
 */
package com.alsato.boost.gameboost.ui.presenter;

import com.alsato.boost.gameboost.task.AddGameTask;
import com.alsato.boost.gameboost.task.LoadCandidateGamesTask;
import com.alsato.boost.gameboost.model.GameApp;
import com.alsato.boost.gameboost.ui.contract.AddGameContract;
import com.welvelix.common.task.BaseAsyncTask;
import com.welvelix.common.ThinkLog;
import com.welvelix.common.ui.presenter.BasePresenter;

import java.util.List;

public class AddGamePresenter extends BasePresenter<AddGameContract.View>
        implements AddGameContract.Presenter {
    private static final ThinkLog LOG = ThinkLog.getLogger(AddGamePresenter.class);
    /**
     * Holds the most recent load task, which is the one onViewDetached cancels; a second loadGames
     * call replaces it.
     */
    private LoadCandidateGamesTask loadTask;
    private AddGameTask boostTask;

    /**
     * Listener callbacks may arrive after the view is gone, so each one reads the current view and
     * does nothing if it is null.
     */
    private final LoadCandidateGamesTask.Listener loadListener = new LoadCandidateGamesTask.Listener() {
        @Override
        public final void onLoadStart(String message) {
            LOG.detail("==> onLoadStart: " + message);
            AddGameContract.View view = AddGamePresenter.this.view;
            if (view == null) {
                return;
            }
            view.showLoading();
        }

        @Override
        public final void onCandidatesLoaded(List<GameApp> result) {
            LOG.detail("==> onLoadComplete");
            AddGameContract.View view = AddGamePresenter.this.view;
            if (view == null) {
                return;
            }
            view.showGames(result);
        }
    };
    private final AddGameTask.Listener boostListener = new AddGameTask.Listener() {

        @Override
        public final void onGameAdded(GameApp result) {
            AddGameContract.View view = AddGamePresenter.this.view;
            if (view == null) {
                return;
            }
            view.onGameAdded(result);
        }
    };

    @Override
    public final void onViewDetached() {
        // The listener is cleared before cancelling so the task no longer holds this presenter's
        // listener, and the field is nulled so a repeated detach skips this block.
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
        AddGameContract.View view = this.view;
        if (view == null) {
            return;
        }
        this.loadTask = new LoadCandidateGamesTask(view.getContext());
        this.loadTask.listener = this.loadListener;
        BaseAsyncTask.runTask(this.loadTask, new Void[0]);
    }

    @Override
    public final void addGame(GameApp gameApp) {
        AddGameContract.View view = this.view;
        if (view == null) {
            return;
        }
        this.boostTask = new AddGameTask(view.getContext(), gameApp);
        this.boostTask.listener = this.boostListener;
        BaseAsyncTask.runTask(this.boostTask, new Void[0]);
    }
}
