/*
 * Shows the notification-clean settings: a master toggle and a searchable list of per-app
 * notification settings. onCreate sets up the title bar and adapter, then asks the presenter to
 * loadSettings, which reports back through showLoading and showSettings. The master toggle turns
 * cleaning on or off through NotificationCleanManager and keeps the label, the adapter's toggle
 * mode, the permission view and the search button in step. Search text entered in the title bar
 * filters the adapter, and leaving search mode clears the filter. Toggling a single app is passed
 * to the presenter through updateAppConfig.
 */
package com.alsato.boost.notificationclean.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.alsato.boost.common.ui.activity.BaseActivity;
import com.alsato.boost.notificationclean.a.NotificationCleanManager;
import com.alsato.boost.notificationclean.a.NotificationPrefs;
import com.alsato.boost.notificationclean.model.AppNotificationConfig;
import com.alsato.boost.notificationclean.ui.adapter.NotificationAppAdapter;
import com.alsato.boost.notificationclean.ui.contract.NotificationCleanSettingContract;
import com.alsato.boost.notificationclean.ui.presenter.NotificationCleanSettingPresenter;
import com.alsato.boost.prime.R;
import com.welvelix.common.ThinkLog;
import com.welvelix.common.ui.presenter.manager.ProvidedBy;
import com.welvelix.common.ui.thinklist.ThinkToggleButton;
import com.welvelix.common.ui.view.ThinkRecyclerView;
import com.welvelix.common.ui.view.TitleBar;

import java.util.ArrayList;
import java.util.List;

@ProvidedBy(NotificationCleanSettingPresenter.class)
public class NotificationCleanSettingActivity extends BaseActivity<NotificationCleanSettingContract.Presenter> implements NotificationCleanSettingContract.View2 {

    static final ThinkLog logger = ThinkLog.getLogger(NotificationCleanSettingActivity.class);

    private ThinkRecyclerView recyclerView;
    private LinearLayout emptyLayout;
    private ViewGroup listContainer;
    TitleBar titleBar;
    NotificationAppAdapter adapter;
    /**
     * Title bar button that enters search mode; its visibility follows whether notification
     * cleaning is enabled.
     */
    TitleBar.ButtonInfo toggleItem;
    NotificationCleanManager accessHelper;
    View permissionView;
    /**
     * Last search text; kept so that showSettings can apply the filter again after the list is
     * reloaded.
     */
    String searchText = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cw);
        accessHelper = NotificationCleanManager.getInstance(this);
        List<TitleBar.ButtonInfo> items = new ArrayList<>();

        toggleItem = new TitleBar.ButtonInfo(new TitleBar.ButtonIcon(R.drawable.o2),
                new TitleBar.ButtonText(R.string.wj), new TitleBar.OnTitleButtonClickListener<TitleBar.ButtonInfo>() {
            @Override
            public void onTitleButtonClick(View view, TitleBar.ButtonInfo titleAction, int index) {
                titleBar.setTitleMode(TitleBar.TitleMode.Search);
            }
        });
        // The search button starts hidden when cleaning is disabled, because the list cannot then
        // be toggled.
        toggleItem.visible = NotificationPrefs.isNotificationCleanEnabled(accessHelper.context);
        items.add(toggleItem);

        titleBar = findViewById(R.id.w7);
        titleBar.getConfigure().setTitle(TitleBar.TitleMode.View, getString(R.string.x1)).setButtons(items).setBackButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        }).setSearchTextChangedListener(new TitleBar.OnSearchTextChangedListener() {
            @Override
            public void onSearchTextChanged(String text) {
                logger.detail("onSearchTextChanged: " + text);
                searchText = text;
                // Filters on every text change, so each keystroke changes what the list shows.
                adapter.getFilter().filter(searchText);
            }
        }).setSearchBackButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                titleBar.setTitleMode(TitleBar.TitleMode.View);
            }
        }).setTitleModeChangedListener(titleModeListener).apply();

        recyclerView = findViewById(R.id.s6);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        adapter = new NotificationAppAdapter(this);
        adapter.listener = itemListener;
        recyclerView.setAdapter(adapter);

        emptyLayout = findViewById(R.id.nc);
        listContainer = findViewById(R.id.a4s);

        permissionView = findViewById(R.id.a47);

        final TextView view = findViewById(R.id.a1t);
        final ThinkToggleButton button = findViewById(R.id.ub);
        // turnOn(false) and turnOff(false) set the first state. The listener is attached only
        // afterwards, so setting up the screen does not call enable or disable.
        if (NotificationPrefs.isNotificationCleanEnabled(accessHelper.context)) {
            view.setText(getString(R.string.lt));
            button.turnOn(false);
            adapter.setToggleMode(true);
            permissionView.setVisibility(View.GONE);
        } else {
            view.setText(getString(R.string.l3));
            button.turnOff(false);
            adapter.setToggleMode(false);
            permissionView.setVisibility(View.VISIBLE);
        }
        button.setThinkToggleButtonListener(new ThinkToggleButton.ThinkToggleButtonListener() {
            @Override
            public void onToggled(boolean isOn) {
                // Both branches update the same four things: the manager, the label, the adapter
                // mode and the permission view. Turning off also leaves search mode before hiding
                // the search button.
                if (isOn) {
                    accessHelper.enableNotificationClean();
                    view.setText(getString(R.string.lt));
                    adapter.setToggleMode(true);
                    permissionView.setVisibility(View.GONE);
                    toggleItem.visible = true;
                    titleBar.refresh();
                } else {
                    accessHelper.disableNotificationClean();
                    view.setText(getString(R.string.l3));
                    adapter.setToggleMode(false);
                    permissionView.setVisibility(View.VISIBLE);
                    titleBar.setTitleMode(TitleBar.TitleMode.View);
                    toggleItem.visible = false;
                    titleBar.refresh();
                }
            }
        });
        // A click while the toggle is off opens the guide, presumably so access can be granted;
        // turning cleaning on is left to the onToggled path.
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!button.isOn()) {
                    Intent intent = new Intent(NotificationCleanSettingActivity.this, NotificationCleanGuideActivity.class);
                    startActivity(intent);
                }
            }
        });

        PackageManager pm = getPackageManager();

        NotificationCleanSettingContract.Presenter presenter = presenterHolder.getPresenter();
        // The presenter is given the PackageManager to read installed apps; showLoading and
        // showSettings are expected to follow.
        presenter.loadSettings(pm);
    }

    @Override
    public void onBackPressed() {
        // In search mode, back only leaves search, which also clears the filter through
        // titleModeListener.
        if (titleBar.getTitleMode() == TitleBar.TitleMode.Search) {
            titleBar.setTitleMode(TitleBar.TitleMode.View);
        } else {
            super.onBackPressed();
        }
    }
    
    @Override
    public void showLoading() {
        recyclerView.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void showSettings(List<AppNotificationConfig> list) {
        logger.detail("==> showAppList");
        emptyLayout.setVisibility(View.GONE);
        listContainer.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.VISIBLE);
        // The permission view is checked again here because cleaning may have been switched while
        // the list was loading.
        if (NotificationPrefs.isNotificationCleanEnabled(this)) {
            permissionView.setVisibility(View.GONE);
        } else {
            permissionView.setVisibility(View.VISIBLE);
        }
        // Both lists point to the same loaded list, so the unfiltered state shows everything until
        // a filter replaces filteredItems.
        adapter.items = list;
        adapter.filteredItems = list;
        adapter.notifyDataSetChanged();
        // Reapplies an active search after a reload; an empty or null searchText leaves the full
        // list shown.
        if (!TextUtils.isEmpty(searchText)) {
            adapter.getFilter().filter(searchText);
        }
    }

    @Override
    public Context getContext() {
        return this;
    }

    private final NotificationAppAdapter.OnToggleListener itemListener = new NotificationAppAdapter.OnToggleListener() {
        @Override
        public void onToggle(NotificationAppAdapter adapter, AppNotificationConfig info) {
            NotificationCleanSettingContract.Presenter presenter = presenterHolder.getPresenter();
            presenter.updateAppConfig(info);
            // Refreshes every row after the presenter updates the config, so the toggled row shows
            // its new state.
            adapter.notifyDataSetChanged();
        }
    };

    private final TitleBar.OnTitleModeChangedListener titleModeListener = new TitleBar.OnTitleModeChangedListener() {
        @Override
        public void onTitleModeChanged(TitleBar.TitleMode curMode) {
            if (curMode == TitleBar.TitleMode.View) {
                // Going back to view mode clears the box, the stored text and the filter, so the
                // full list comes back.
                titleBar.setSearchText(null);
                searchText = null;
                adapter.getFilter().filter(null);
            } else if (curMode == TitleBar.TitleMode.Search) {
                logger.detail("onTitle Mode changed to search");
            } else {
                logger.debug("Should not changed to this mode: " + curMode);
            }
        }
    };
}
