/*
 * Lists candidate apps so the user can add one as a game, and hands loading and adding to the
 * presenter named in the ProvidedBy annotation. onCreate wires the title bar, a recycler view
 * backed by a GameAppAdapter, and an indeterminate loading bar. onStart asks the presenter to load
 * games, and the presenter answers through the View contract with showLoading, showGames and
 * onGameAdded. A tap on an app's button goes from the adapter listener to the presenter's addGame,
 * and the confirmed app is then taken out of the adapter's list.
 */
package com.alsato.boost.gameboost.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.alsato.boost.common.config.CollectionUtils;
import com.alsato.boost.common.ui.activity.BaseActivity;
import com.alsato.boost.gameboost.model.GameApp;
import com.alsato.boost.gameboost.ui.adapter.GameAppAdapter;
import com.alsato.boost.gameboost.ui.contract.AddGameContract;
import com.alsato.boost.gameboost.ui.presenter.AddGamePresenter;
import com.alsato.boost.prime.R;
import com.welvelix.common.ThinkLog;
import com.welvelix.common.ui.presenter.manager.ProvidedBy;
import com.welvelix.common.ui.view.ThinkRecyclerView;
import com.welvelix.common.ui.view.TitleBar;

import java.util.List;

@ProvidedBy(AddGamePresenter.class)
public class AddGameActivity extends BaseActivity<AddGameContract.Presenter> implements AddGameContract.View {
    private static final ThinkLog logger = ThinkLog.getLogger(GameBoostMainActivity.class);
    private GameAppAdapter gameAppAdapter;
    /**
     * Forwards a picked app to the presenter; the adapter calls it only for a position inside its
     * current list.
     */
    private final GameAppAdapter.OnAppClickListener listener = new GameAppAdapter.OnAppClickListener() {
        @Override
        public final void onAppClick(GameApp app) {
            AddGameActivity.this.presenterHolder.getPresenter().addGame(app);
        }
    };
    private ProgressBar loadingBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.a5);
        ((TitleBar) this.findViewById(R.id.w7)).getConfigure()
                .setTitle(TitleBar.TitleMode.View, R.string.a31)
                .setOnBackClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AddGameActivity.this.finish();
                    }
                }).apply();
        ThinkRecyclerView recyclerView = (ThinkRecyclerView) this.findViewById(R.id.rr);
        this.gameAppAdapter = new GameAppAdapter(this);
        // The adapter skips its callback while this listener is null, so it must be set for taps
        // to reach the presenter.
        this.gameAppAdapter.listener = this.listener;
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(this.gameAppAdapter);
        recyclerView.setHasFixedSize(true);
        this.loadingBar = (ProgressBar) this.findViewById(R.id.es);
        this.loadingBar.setIndeterminate(true);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Loading in onStart rather than onCreate refreshes the list each time the screen becomes
        // visible again, such as after returning from another activity.
        this.presenterHolder.getPresenter().loadGames();
    }

    @Override
    public final void showLoading() {
        this.loadingBar.setVisibility(View.VISIBLE);
    }

    @Override
    public final void showGames(List<GameApp> apps) {
        this.loadingBar.setVisibility(View.GONE);
        // The adapter holds the same list object passed here, so the removals in onGameAdded act
        // on it directly.
        this.gameAppAdapter.apps = apps;
        this.gameAppAdapter.notifyDataSetChanged();
    }

    @Override
    public final void onGameAdded(GameApp app) {
        if (app != null) {
            // The added game is no longer offered in the list
            if (!CollectionUtils.isEmpty(this.gameAppAdapter.apps)) {
                // remove relies on GameApp equality to find the entry; a null app is ignored, and
                // a null or empty list is left alone but still redrawn.
                this.gameAppAdapter.apps.remove(app);
            }
            this.gameAppAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public final Context getContext() {
        // The activity itself is the Context the contract asks for.
        return this;
    }
}
