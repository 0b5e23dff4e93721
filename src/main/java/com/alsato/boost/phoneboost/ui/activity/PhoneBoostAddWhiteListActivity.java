/*
 * Lists installed apps so the user can add them to the white list, with search in the title bar.
 * The presenter drives the list through showLoading, showApps and onAppAdded. Tapping an item's
 * button sends that app to the presenter's addToWhiteList, and onAppAdded then removes it from the
 * adapter. searchText keeps the current query, so every reload or removal reapplies the filter to
 * the new data.
 */
package com.alsato.boost.phoneboost.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alsato.boost.common.ui.activity.BaseActivity;
import com.alsato.boost.phoneboost.model.InstalledApp;
import com.alsato.boost.phoneboost.ui.adapter.WhiteListAdapter;
import com.alsato.boost.phoneboost.ui.contract.AddWhiteListContract;
import com.alsato.boost.phoneboost.ui.presenter.PhoneBoostAddWhiteListPresenter;
import com.alsato.boost.prime.R;
import com.welvelix.common.ThinkLog;
import com.welvelix.common.ui.presenter.manager.ProvidedBy;
import com.welvelix.common.ui.view.ThinkRecyclerView;
import com.welvelix.common.ui.view.TitleBar;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity whose presenter is a PhoneBoostAddWhiteListPresenter, supplied through the ProvidedBy
 * annotation.
 */
@ProvidedBy(value = PhoneBoostAddWhiteListPresenter.class)
public class PhoneBoostAddWhiteListActivity extends BaseActivity<AddWhiteListContract.AddWhiteListPresenterActions>
        implements AddWhiteListContract.AddWhiteListView {

    private static final ThinkLog LOG = ThinkLog.getLogger(PhoneBoostAddWhiteListActivity.class);
    TitleBar titleBar;
    WhiteListAdapter adapter;
    /**
     * Current search query; it is null in view mode and is reapplied after the data changes.
     */
    String searchText = null;
    private ProgressBar progressBar;

    /**
     * The adapter's button callback, which asks the presenter to add the tapped app to the white
     * list.
     */
    private final WhiteListAdapter.OnWhiteListItemRemoveListener adapterListener = new WhiteListAdapter.OnWhiteListItemRemoveListener() {
        @Override
        public void onItemRemove(InstalledApp item) {
            presenterHolder.getPresenter().addToWhiteList(item);
        }
    };

    private final TitleBar.TitleModeChangedListener titleBarListener = new TitleBar.TitleModeChangedListener() {
        @Override
        public void onTitleModeChanged(TitleBar.TitleMode mode) {
            if (mode == TitleBar.TitleMode.View) {
                // View mode
                titleBar.setSearchText(null);
                searchText = null;
                adapter.getFilter().filter(null);
            } else if (mode == TitleBar.TitleMode.Search) {
                LOG.detail("onTitle Mode changed to search");
            } else {
                // Any mode other than View or Search is only logged.
                LOG.debug("Should not changed to this mode: " + mode);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.c4);

        titleBar = findViewById(R.id.w7);
        // One title button, which switches the title bar into search mode.
        List<TitleBar.TitleButtonInfo> titleButtons = new ArrayList<>();
        TitleBar.TitleButtonInfo searchButton =
                new TitleBar.TitleButtonInfo(
                        new TitleBar.ButtonIcon(R.drawable.o2),
                        new TitleBar.ButtonText(R.string.wj),
                        new TitleBar.TitleButtonClickListener() {
                            @Override
                            public void onTitleButtonClick(View view, TitleBar.TitleButtonInfo button, int position) {
                                titleBar.setTitleMode(TitleBar.TitleMode.Search);
                            }
                        });
        titleButtons.add(searchButton);
        // The whole title bar is set up in one builder chain, and none of it takes effect until
        // apply() runs.
        titleBar.getConfigure().setTitle(TitleBar.TitleMode.View, R.string.a32).setButtons(titleButtons).setBackButtonClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        finish();
                    }
                }).setSearchTextChangedListener(
                new TitleBar.SearchTextChangedListener() {
                    @Override
                    public void onSearchTextChanged(String s) {
                        LOG.detail("onSearchTextChanged: " + s);
                        searchText = s;
                        // Filtering runs through the adapter's Filter, and its results replace the
                        // shown items when they are published.
                        adapter.getFilter().filter(s);
                    }
                }).setSearchBackButtonClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        titleBar.setTitleMode(TitleBar.TitleMode.View);
                    }
                }).setTitleModeChangedListener(titleBarListener).apply();

        ThinkRecyclerView recyclerView = findViewById(R.id.rr);
        progressBar = findViewById(R.id.es);
        progressBar.setIndeterminate(true);

        recyclerView.setHasFixedSize(true);
        // The true argument makes each row's button use the adding label rather than the other
        // label.
        adapter = new WhiteListAdapter(this, true);
        adapter.listener = adapterListener;

        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onBackPressed() {
        // In search mode, back returns the title bar to view mode instead of closing the screen.
        TitleBar.TitleMode titleMode = titleBar.getTitleMode();
        if (titleMode == TitleBar.TitleMode.Search) {
            titleBar.setTitleMode(TitleBar.TitleMode.View);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public void showLoading() {
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void showApps(List<InstalledApp> apps) {
        progressBar.setVisibility(View.GONE);
        // setItems resets the shown list to the full list, so a running search has to be filtered
        // again.
        adapter.setItems(apps);
        adapter.notifyDataSetChanged();
        if (!TextUtils.isEmpty(searchText)) {
            adapter.getFilter().filter(searchText);
        }
    }

    @Override
    public void onAppAdded(InstalledApp app) {
        // A null app is ignored. Otherwise the app is removed from both the full and the shown
        // lists, and the search is reapplied.
        if (app != null) {
            adapter.removeItem(app);
            adapter.notifyDataSetChanged();
            if (!TextUtils.isEmpty(searchText)) {
                adapter.getFilter().filter(searchText);
            }
        }
    }
}
