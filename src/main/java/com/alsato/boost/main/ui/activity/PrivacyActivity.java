/*
 * Shows the privacy settings screen as a two-row list. The first row (id 1) opens
 * PrivacyPolicyActivity. The second row (id 2) is a toggle bound to the AppPrefs
 * user-data-collection flag. Switching it writes the flag, rebuilds the list from stored values,
 * and sends an analytics event only when collection is turned off.
 */
package com.alsato.boost.main.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.alsato.boost.common.AppPrefs;
import com.alsato.boost.common.ui.activity.BaseActivity;
import com.alsato.boost.prime.R;
import com.welvelix.common.analytics.AnalyticsManager;
import com.welvelix.common.ui.thinklist.TextThinkItem;
import com.welvelix.common.ui.thinklist.ThinkItem;
import com.welvelix.common.ui.thinklist.ThinkItemAdapter;
import com.welvelix.common.ui.thinklist.ThinkList;
import com.welvelix.common.ui.thinklist.ThinkListListeners;
import com.welvelix.common.ui.thinklist.ToggleThinkItem;
import com.welvelix.common.ui.view.TitleBar;

import java.util.ArrayList;
import java.util.List;

public class PrivacyActivity extends BaseActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.c6);

        TitleBar titleBar = findViewById(R.id.w7);
        titleBar.getConfigure()
                .setTitle(TitleBar.TitleMode.View, R.string.uv)
                .setBackButtonClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onCloseClick(v);
                    }
                })
                .apply();

        loadItems();
    }

    /**
     * The back button's only action; the view argument is not read.
     */
    private void onCloseClick(@SuppressWarnings("unused") View view) {
        finish();
    }

    /**
     * Rebuilds the list and a new adapter from AppPrefs each time, so the toggle always reflects
     * the stored flag.
     */
    private void loadItems() {
        List<ThinkItem> thinkItems = new ArrayList<>();

        TextThinkItem privacyPolicyItem = new TextThinkItem(this, 1, getString(R.string.uw));
        privacyPolicyItem.setThinkItemClickListener(itemClickListener);
        thinkItems.add(privacyPolicyItem);

        ToggleThinkItem collectDataItem = new ToggleThinkItem(this, 2, getString(R.string.fz),
                AppPrefs.isCollectUserDataAllowed(this));
        collectDataItem.setComment(getString(R.string.g0));
        collectDataItem.setToggleButtonClickListener(toggleListener);
        thinkItems.add(collectDataItem);

        ThinkItemAdapter itemAdapter = new ThinkItemAdapter(thinkItems);
        ThinkList thinkList = findViewById(R.id.we);
        thinkList.setAdapter(itemAdapter);
    }

    /**
     * A method reference to onItemClick, kept in a field so each rebuild reuses the same listener.
     */
    private final ThinkListListeners.OnThinkItemClickListener itemClickListener = this::onItemClick;

    private void onItemClick(View view, int itemPosition, int itemId) {
        // Only id 1 is acted on; clicks reporting any other id are ignored.
        if (itemId == 1) {
            startActivity(new Intent(this, PrivacyPolicyActivity.class));
        }
    }

    private final ToggleThinkItem.OnToggleButtonClickListener toggleListener = new ToggleThinkItem.OnToggleButtonClickListener() {
        @Override
        public boolean onToggleButtonClicking(int itemId, boolean isOn) {
            // Returns true for every item and state without checking anything.
            return true;
        }

        @Override
        public void onToggleButtonSwitched(int itemId, boolean isOn) {
            // itemId is not checked, so any toggle on this screen writes the collection flag;
            // loadItems adds exactly one toggle.
            AppPrefs.setCollectUserDataAllowed(PrivacyActivity.this, isOn);
            loadItems();

            // The flag is written and the list rebuilt before the disable event is sent; turning
            // collection on sends nothing.
            if (!isOn) {
                AnalyticsManager.getInstance().sendEvent("disable_allow_collect_data", null);
            }
        }
    };

}
