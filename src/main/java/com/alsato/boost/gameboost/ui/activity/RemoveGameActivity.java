/*
 * Lets the user select games in a three-column grid and asks the presenter to remove them. The
 * adapter enters selection mode before any items arrive. loadGames is requested once in onCreate,
 * and the presenter answers through showLoading, showGames and, after a removal, onRemoveComplete.
 * The remove button is enabled only while the adapter's selection is non-empty, and
 * selectionListener keeps it up to date.
 */
package com.alsato.boost.gameboost.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.GridLayoutManager;

import com.alsato.boost.common.ui.activity.BaseActivity;
import com.alsato.boost.common.ui.adapter.SelectableAdapter;
import com.alsato.boost.gameboost.model.GameApp;
import com.alsato.boost.gameboost.ui.adapter.SelectableGameAdapter;
import com.alsato.boost.gameboost.ui.contract.RemoveGameContract;
import com.alsato.boost.gameboost.ui.presenter.RemoveGamePresenter;
import com.alsato.boost.prime.R;
import com.welvelix.common.ui.presenter.manager.ProvidedBy;
import com.welvelix.common.ui.view.ThinkRecyclerView;
import com.welvelix.common.ui.view.TitleBar;

import java.util.List;

@ProvidedBy(value = RemoveGamePresenter.class)
public class RemoveGameActivity extends BaseActivity<RemoveGameContract.Presenter> implements RemoveGameContract.View {

    private ProgressBar progressBar;
    SelectableGameAdapter adapter;
    /**
     * A toggle only asks the adapter to redraw the toggled position; the button state follows from
     * selectionListener instead.
     */
    private final SelectableGameAdapter.OnSelectionChangedListener adapterListener = new SelectableGameAdapter.OnSelectionChangedListener() {
        @Override
        public final void onSelectionToggled(SelectableGameAdapter adapter, int position) {
            adapter.notifyItemSelectionChanged(position);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.c9);

        ((TitleBar)findViewById(R.id.w7)).getConfigure().setTitle(TitleBar.TitleMode.View, R.string.a4f)
                .setBackClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        RemoveGameActivity.this.finish();
                    }
                }).apply();

        ThinkRecyclerView recyclerView = (ThinkRecyclerView)findViewById(R.id.rr);
        adapter = new SelectableGameAdapter(this);
        adapter.listener = adapterListener;
        // Selection mode is turned on before any data arrives, so every game shown can be selected
        // with a single tap.
        adapter.enterSelectionMode();
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        recyclerView.setAdapter(adapter);
        recyclerView.setHasFixedSize(true);

        Button button = findViewById(R.id.cy);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The adapter's own selected collection is what gets passed to the presenter.
                presenterHolder.getPresenter().removeGames(adapter.selected);
            }
        });
        // Starts disabled because nothing is selected yet; selectionListener enables it once the
        // selection is non-empty.
        button.setEnabled(false);
        progressBar = findViewById(R.id.es);

        adapter.selectionListener = new SelectableAdapter.SelectionListener() {
            @Override
            public void onSelectModified(SelectableAdapter selectableAdapter) {
                button.setEnabled(!adapter.selected.isEmpty());
            }
        };
        // Requested in onCreate, so the list loads once for each creation of this screen.
        presenterHolder.getPresenter().loadGames();
    }

    @Override
    public final void showLoading() {
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public final void showGames(List<GameApp> gameAppList) {
        progressBar.setVisibility(View.GONE);
        adapter.apps = gameAppList;
        // Clearing the selection keeps earlier selections from carrying over into the newly loaded
        // list.
        adapter.selected.clear();
        adapter.notifyDataSetChanged();
    }

    @Override
    public final void onRemoveComplete() {
        // Finishing returns to the main game screen, whose onStart reloads the list and so drops
        // the removed games.
        finish();
    }

    @Override
    public final Context getContext() {
        return this;
    }


}
