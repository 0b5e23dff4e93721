/*
 * Lets the user pick apps to lock from a sectioned, searchable list. onCreate sets up the title
 * bar, recycler view and adapter, then asks the presenter to load apps. The presenter answers
 * through showLoading and showApps, and a tap on the done button passes the adapter's selected
 * apps to the presenter's lockApps. Text typed into the title bar's search box goes to the
 * adapter's filter, and leaving search mode clears both the text and the filter. The done button
 * stays disabled until at least one app is selected, and a hideLoading call from the presenter
 * closes the screen.
 */
package com.alsato.boost.applock.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.alsato.boost.applock.c.PackageItem;
import com.alsato.boost.applock.ui.adapter.AppLockSectionAdapter;
import com.alsato.boost.applock.ui.adapter.CountableSection;
import com.alsato.boost.applock.ui.contract.AppLockListContract;
import com.alsato.boost.applock.ui.presenter.AddAppLockPresenter;
import com.alsato.boost.prime.R;
import com.welvelix.common.ThinkLog;
import com.welvelix.common.ui.presenter.manager.ProvidedBy;
import com.welvelix.common.ui.recyclerviewfastscroller.vertical.VerticalRecyclerViewFastScroller;
import com.welvelix.common.ui.view.ThinkRecyclerView;
import com.welvelix.common.ui.view.TitleBar;

import java.util.ArrayList;
import java.util.List;

@ProvidedBy(AddAppLockPresenter.class)
public class AddAppLockActivity extends AppLockBaseActivity<AppLockListContract.AppLockListPresenter> implements View.OnClickListener, AppLockListContract.AppLockListView {

    static final ThinkLog LOG2 = ThinkLog.getLogger(AddAppLockActivity.class);
    private ProgressBar progressBar;
    private Button doneButton;
    TitleBar titleBar;
    private VerticalRecyclerViewFastScroller fastScroller;

    /**
     * Reacts to title bar mode switches. View mode clears the search text and the filter so the
     * full list comes back, Search mode only logs, and any other mode closes the activity.
     */
    private final TitleBar.TitleModeChangedListener titleBarListener = new TitleBar.TitleModeChangedListener() {
        @Override
        public final void onTitleModeChanged(TitleBar.TitleMode mode) {
            if (mode == TitleBar.TitleMode.View) {
                titleBar.setSearchText(null);
                adapter.getFilter().filter(null);
                return;
            } else if (mode == TitleBar.TitleMode.Search) {
                LOG2.detail("onTitle Mode changed to search");
                return;
            }

            AddAppLockActivity.this.finish();
        }
    };

    /**
     * The selected argument is the app's state before the tap, so a tap deselects a selected app
     * and selects an unselected one. The done button then follows the adapter's selection count:
     * deselecting the only selected app leaves size 0 and disables the button.
     */
    private final AppLockSectionAdapter.SelectionListener appClickListener = new AppLockSectionAdapter.SelectionListener() {

        @Override
        public final void onAppClicked(PackageItem appPackage, boolean selected) {
            LOG2.detail("==> onSuggestedAppClicked");

            if (selected) {
                adapter.deselectApp(appPackage);
            } else {
                adapter.selectApp(appPackage);
            }

            if (adapter.selectedApps.size() > 0) {
                doneButton.setEnabled(true);
            } else {
                doneButton.setEnabled(false);
            }
        }

        // Uses the same toggle and button update as onAppClicked, for taps the adapter reports
        // through this second callback.
        @Override
        public final void onOtherAppClicked(PackageItem appPackage, boolean selected) {
            LOG2.detail("==> onOtherAppClicked");

            if (selected) {
                adapter.deselectApp(appPackage);
            } else {
                adapter.selectApp(appPackage);
            }

            if (adapter.selectedApps.size() > 0) {
                doneButton.setEnabled(true);
            } else {
                doneButton.setEnabled(false);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a3);

        // Main UI
        List<TitleBar.TitleButtonInfo> titleButtons = new ArrayList<>();
        // This button only switches the title bar into Search mode; the search text listener below
        // does the filtering.
        titleButtons.add(new TitleBar.TitleButtonInfo(new TitleBar.ButtonIcon(R.drawable.o2),
                new TitleBar.ButtonText(R.string.wj), new TitleBar.TitleButtonClickListener() {
            @Override
            public void onTitleButtonClick(View view, TitleBar.TitleButtonInfo titleButton, int action) {
                titleBar.setTitleMode(TitleBar.TitleMode.Search);
            }
        }));

        titleBar = findViewById(R.id.w7);
        titleBar.getConfigure()
                .setTitle(TitleBar.TitleMode.View, R.string.a2x)
                .setRightButtons(titleButtons)
                .setSearchTextChangedListener(new TitleBar.SearchTextChangedListener() {
                    @Override
                    public void onSearchTextChanged(String text) {
                        LOG2.detail("onSearchTextChanged: " + text);
                        adapter.getFilter().filter(text);
                    }
                })
                .setSearchBackClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        titleBar.setTitleMode(TitleBar.TitleMode.View);
                    }
                })
                .setBackClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                })
                .setTitleModeChangedListener(titleBarListener)
                .apply();

        ThinkRecyclerView thinkRecyclerView = findViewById(R.id.rr);
        thinkRecyclerView.setHasFixedSize(true);
        thinkRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter is created before loadApps so that showApps has something to fill, and
        // listener2 sends item taps back to appClickListener.
        adapter = new AppLockSectionAdapter(AddAppLockActivity.this);
        adapter.listener2 = appClickListener;
        thinkRecyclerView.setAdapter(adapter);

        // The progress bar and done button are looked up and configured inside this check, so they
        // stay null when the layout has no fast scroller view.
        fastScroller = findViewById(R.id.gn);
        if (fastScroller != null) {
            fastScroller.setRecyclerView(thinkRecyclerView);
            fastScroller.setTimeout(1000L);
            thinkRecyclerView.addOnScrollListener(fastScroller.getOnScrollListener());
            progressBar = findViewById(R.id.es);
            progressBar.setIndeterminate(true);

            doneButton = findViewById(R.id.d2);
            doneButton.setEnabled(false);
            doneButton.setOnClickListener(this);
        }

        // Loading starts last, after the adapter and views are ready for the presenter's
        // callbacks.
        presenterHolder.getPresenter().loadApps();
    }

    @Override
    public final void showLoading() {
        progressBar.setVisibility(View.VISIBLE);
    }

    AppLockSectionAdapter adapter;

    @Override
    public final void showApps(List<CountableSection> sections) {
        // Replaces the adapter's sections and redraws the whole list. The fast scroller is turned
        // on only for long lists: 49 items leave it off, 50 or more turn it on.
        progressBar.setVisibility(View.GONE);
        adapter.sections = sections;
        adapter.setItems(sections);
        fastScroller.setInUse(adapter.getItemCount() >= 50);
        adapter.notifyDataSetChanged();
    }

    @Override
    public final void hideLoading() {
        // A hideLoading call from the presenter closes the activity instead of hiding the progress
        // bar.
        finish();
    }

    @Override
    public void onClick(View v) {
        // Passes the adapter's current selection to the presenter. The button is enabled only
        // while that selection is not empty.
        if (v.getId() == R.id.d2) {
            presenterHolder.getPresenter().lockApps(adapter.selectedApps);
        }
    }

    @Override
    public final Context getHostContext() {
        return this;
    }
}
