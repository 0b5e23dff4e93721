/*
 * Backs the remove-game screen. loadGames runs a LoadGamesTask that shows loading and then the
 * list, and removeGames runs a RemoveGamesTask that reports onRemoveComplete when done. Every
 * callback rereads the view and skips the update if it has been detached, and every start needs an
 * attached view for its Context. onViewDetached unhooks and cancels the latest task of each kind
 * so results stop flowing after the screen goes.
 */
package com.alsato.boost.gameboost.ui.presenter;

import com.alsato.boost.gameboost.task.LoadGamesTask;
import com.alsato.boost.gameboost.task.RemoveGamesTask;
import com.alsato.boost.gameboost.model.GameApp;
import com.alsato.boost.gameboost.ui.contract.RemoveGameContract;
import com.welvelix.common.task.BaseAsyncTask;
import com.welvelix.common.ThinkLog;
import com.welvelix.common.ui.presenter.BasePresenter;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class RemoveGamePresenter extends BasePresenter<RemoveGameContract.View>
        implements RemoveGameContract.Presenter {
    private static final ThinkLog LOG = ThinkLog.getLogger(RemoveGamePresenter.class);
    private LoadGamesTask loadTask;
    private RemoveGamesTask removeTask;

    private final LoadGamesTask.Listener loadListener = new LoadGamesTask.Listener() {

        @Override
        public final void onLoadStart(String message) {
            LOG.detail("==> onLoadStart");
            RemoveGameContract.View view = RemoveGamePresenter.this.view;
            if (view == null) {
                return;
            }
            view.showLoading();
        }

        @Override
        public final void onGamesLoaded(List<GameApp> result) {
            LOG.detail("==> onLoadComplete");
            RemoveGameContract.View view = RemoveGamePresenter.this.view;
            if (view == null) {
                return;
            }
            view.showGames(result);
        }
    };

    private final RemoveGamesTask.Listener removeListener = new RemoveGamesTask.Listener() {
        @Override
        public final void onGamesRemoved() {
            RemoveGameContract.View view = RemoveGamePresenter.this.view;
            if (view == null) {
                return;
            }
            // The view is only told that removal finished; this presenter does not reload the list
            // itself.
            view.onRemoveComplete();
        }
    };

    @Override
    public final void onViewDetached() {
        if (this.loadTask != null) {
            this.loadTask.listener = null;
            this.loadTask.cancel(true);
            this.loadTask = null;
        }
        if (this.removeTask != null) {
            this.removeTask.listener = null;
            this.removeTask.cancel(true);
            this.removeTask = null;
        }
    }

    @Override
    public final void loadGames() {
        RemoveGameContract.View view = this.view;
        if (view == null) {
            return;
        }
        this.loadTask = new LoadGamesTask(view.getContext());
        loadTask.listener = loadListener;
        BaseAsyncTask.runTask(loadTask, new Void[0]);
    }

    @Override
    public final void removeGames(Set<GameApp> removeSet) {
        RemoveGameContract.View view = this.view;
        if (view == null) {
            return;
        }
        // A null or empty set starts no task and leads to no onRemoveComplete callback, so the
        // view gets no signal for it.
        if (removeSet == null || removeSet.isEmpty()) {
            return;
        }
        // The set is copied into a new list, so later changes to the caller's set do not alter the
        // list the task is given.
        this.removeTask = new RemoveGamesTask(view.getContext(), new ArrayList<GameApp>(removeSet));
        this.removeTask.listener = removeListener;
        BaseAsyncTask.runTask(this.removeTask, new Void[0]);
    }
}
