/*
 * Turns the disguise lock on or off and lists apps through a presenter. The switch persists the
 * flag through LockConfigManager, updates the status text, the settings panel and two title-bar
 * buttons, and sends an analytics event. Row callbacks forward to the presenter's addItem and
 * removeItem. The presenter answers through the show methods, which mark rows locked or unlocked
 * or replace the whole list. The two flag-dependent title buttons call loadItems and saveItems.
 */
package com.alsato.boost.applock.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.alsato.boost.applock.config.LockConfig;
import com.alsato.boost.applock.config.LockConfigManager;
import com.alsato.boost.applock.c.AppInfo;
import com.alsato.boost.applock.ui.adapter.LockToggleAdapter;
import com.alsato.boost.applock.ui.contract.AppLockItemContract;
import com.alsato.boost.applock.ui.presenter.DisguiseLockPresenter;
import com.alsato.boost.common.config.CollectionUtils;
import com.alsato.boost.prime.R;
import com.welvelix.common.analytics.AnalyticsManager;
import com.welvelix.common.ui.presenter.manager.ProvidedBy;
import com.welvelix.common.ui.thinklist.ThinkToggleButton;
import com.welvelix.common.ui.view.ThinkRecyclerView;
import com.welvelix.common.ui.view.TitleBar;

import java.util.ArrayList;
import java.util.List;

@ProvidedBy(DisguiseLockPresenter.class)
public class DisguiseLockActivity extends AppLockBaseActivity<AppLockItemContract.AppLockItemPresenter>
        implements AppLockItemContract.AppLockItemView {

    ThinkToggleButton disguiseToggle;
    private LockToggleAdapter adapter;
    private TitleBar titleBar;
    /**
     * Kept as fields so updateTitleItems can change their visibility after creation.
     */
    private TitleBar.TitleButtonInfo guideItem;
    private TitleBar.TitleButtonInfo settingsItem;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.be);

        final boolean disguiseLockEnabled = LockConfig.isDisguiseEnabled(this);

        List<TitleBar.TitleButtonInfo> configureItems = new ArrayList<>();
        // This first button opens the guide screen and is always visible; only the two buttons
        // after it follow the disguise flag.
        configureItems.add(new TitleBar.TitleButtonInfo(new TitleBar.IconInfo(R.drawable.h2),
                new TitleBar.TextInfo(R.string.o8),
                new TitleBar.OnTitleButtonClickListener() {
                    @Override
                    public void onTitleButtonClick(View view, TitleBar.TitleButtonInfo item, int position) {
                        Intent intent = new Intent(DisguiseLockActivity.this, DisguiseLockGuideActivity.class);
                        startActivity(intent);
                    }
                }));
        guideItem = new TitleBar.TitleButtonInfo(new TitleBar.IconInfo(R.drawable.fy), new TitleBar.TextInfo(R.string.ws),
                new TitleBar.OnTitleButtonClickListener() {
                    @Override
                    public void onTitleButtonClick(View view, TitleBar.TitleButtonInfo item, int position) {
                        presenterHolder.getPresenter().loadItems();
                    }
                });
        guideItem.visible = disguiseLockEnabled;
        configureItems.add(guideItem);
        settingsItem = new TitleBar.TitleButtonInfo(new TitleBar.IconInfo(R.drawable.fz), new TitleBar.TextInfo(R.string.i8),
                new TitleBar.OnTitleButtonClickListener() {
                    @Override
                    public void onTitleButtonClick(View view, TitleBar.TitleButtonInfo item, int position) {
                        presenterHolder.getPresenter().saveItems();
                    }
                });
        settingsItem.visible = disguiseLockEnabled;
        configureItems.add(settingsItem);

        titleBar = findViewById(R.id.w7);
        // Caps the buttons shown in View mode at two.
        titleBar.getConfigure()
                .setMaxButtonCount(TitleBar.TitleMode.View, 2)
                .setButtonInfoList(configureItems)
                .setTitle(TitleBar.TitleMode.View, R.string.a3q)
                .setBackButtonClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                })
                .apply();

        final boolean isDisguiseEnabled = LockConfig.isDisguiseEnabled(this);
        final TextView statusText = findViewById(R.id.a1t);
        statusText.setText(isDisguiseEnabled ? R.string.lt : R.string.l3);

        final View settingsPanel = findViewById(R.id.a47);
        // The panel is shown only while disguise is off, and the toggle listener keeps that rule
        // on each change.
        settingsPanel.setVisibility(isDisguiseEnabled ? View.GONE : View.VISIBLE);

        disguiseToggle = findViewById(R.id.ub);
        disguiseToggle.setThinkToggleButtonListener(new ThinkToggleButton.ThinkToggleButtonListener() {
            @Override
            public void onToggled(boolean isActive) {
                // Here the title buttons follow isActive alone, whereas showItems also requires a
                // non-empty list.
                updateTitleItems(isActive);

                statusText.setText(isActive ? R.string.lt : R.string.l3);
                settingsPanel.setVisibility(isActive ? View.GONE : View.VISIBLE);

                // Persisted on each toggle, not when leaving the screen.
                LockConfigManager.getInstance(DisguiseLockActivity.this).setDisguiseEnabled(isActive);

                if (isActive) {
                    AnalyticsManager.getInstance().sendEvent("enable_disguise_lock", null);
                } else {
                    AnalyticsManager.getInstance().sendEvent("disable_disguise_lock", null);
                }
            }
        });
        disguiseToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click flips the switch based on its current isOn state and passes true, while
                // the sync on opening passes false.
                if (disguiseToggle.isOn) {
                    disguiseToggle.turnOff(true);
                } else {
                    disguiseToggle.turnOn(true);
                }
            }
        });
        // Brings the switch in line with the stored flag when the screen opens.
        if (isDisguiseEnabled) {
            disguiseToggle.turnOn(false);
        } else {
            disguiseToggle.turnOff(false);
        }

        // App list
        View emptyView = findViewById(R.id.r2);
        ThinkRecyclerView appListView = findViewById(R.id.x7);
        appListView.setEmptyView(emptyView);
        appListView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new LockToggleAdapter();
        // Toggling a row asks the presenter to remove that app, and tapping a row asks it to add
        // the app; the result comes back through showAddedItem or showRemovedItem.
        adapter.listener = new LockToggleAdapter.ToggleListener() {
            @Override
            public void onToggle(AppInfo item) {
                presenterHolder.getPresenter().removeItem(item);
            }

            @Override
            public void onItemClick(AppInfo item) {
                presenterHolder.getPresenter().addItem(item);
            }
        };
        appListView.setAdapter(adapter);
    }

    @Override
    public void showAddedItem(AppInfo app) {
        // Changes the app object in place and redraws every row, since the adapter is not told
        // which position changed.
        app.locked = true;
        adapter.notifyDataSetChanged();
    }

    @Override
    public void showRemovedItem(AppInfo app) {
        app.locked = false;
        adapter.notifyDataSetChanged();
    }

    @Override
    public void showItems(List<AppInfo> apps) {
        // Replaces the adapter's list reference outright. The title buttons show only if disguise
        // is on and the list is non-empty, so disguise on with zero apps hides both.
        adapter.items = apps;
        adapter.notifyDataSetChanged();

        updateTitleItems(LockConfig.isDisguiseEnabled(this) && !CollectionUtils.isEmpty(apps));
    }

    @Override
    public void showRemovedItems(List<AppInfo> apps) {
        adapter.items = apps;
        adapter.notifyDataSetChanged();

        updateTitleItems(LockConfig.isDisguiseEnabled(this) && !CollectionUtils.isEmpty(apps));
        // The toggle follows the stored setting read just above.
        if (LockConfig.isDisguiseEnabled(this)) {
            disguiseToggle.turnOn(false);
        } else {
            disguiseToggle.turnOff(false);
        }
    }

    /**
     * The visible flags are set on the shared button objects first, then refreshButtons redraws
     * the title bar with them.
     */
    private void updateTitleItems(boolean enable) {
        guideItem.visible = enable;
        settingsItem.visible = enable;

        titleBar.refreshButtons();
    }

    /**
     * Returns this activity as the context for the view contract.
     */
    @Override
    public Context getHostContext() {
        return this;
    }

}
