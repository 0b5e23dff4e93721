/*
 * Shows a small settings screen with a single toggle that turns hiding of the floating window on
 * or off through BatterySaverSettings. The toggle starts from the stored value, and its listener
 * writes each switch back to the same setting.
 */
package com.alsato.boost.batterysaver.ui.activity;

import android.os.Bundle;
import android.view.View;

import com.alsato.boost.batterysaver.engine.BatterySaverSettings;
import com.alsato.boost.common.ui.activity.BaseActivity;
import com.alsato.boost.prime.R;
import com.welvelix.common.ui.thinklist.ThinkItem;
import com.welvelix.common.ui.thinklist.ThinkItemAdapter;
import com.welvelix.common.ui.thinklist.ThinkList;
import com.welvelix.common.ui.thinklist.ToggleThinkItem;
import com.welvelix.common.ui.view.TitleBar;

import java.util.ArrayList;
import java.util.List;

public class HibernateDeveloperActivity extends BaseActivity {
    /**
     * Shared toggle listener; it acts only on item id 1, the id given to the hide-window toggle
     * below, and returns true for every click.
     */
    private final ToggleThinkItem.OnToggleButtonClickListener toggleClickListener = new ToggleThinkItem.OnToggleButtonClickListener() {
        @Override
        public void onToggleButtonSwitched(int i, boolean b) {

            if (i == 1) {
                BatterySaverSettings.setHideFloatingWindowEnabled(HibernateDeveloperActivity.this, b);
            }
        }

        @Override
        public boolean onToggleButtonClicked(int i, boolean b) {
            return true;
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.bq);

        TitleBar titleBar = findViewById(R.id.w7);
        titleBar.getConfigure().setTitle(TitleBar.TitleMode.View, R.string.a39)
                .setBackButtonClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        finish();
                    }
                }).apply();

        List<ThinkItem> thinkItemList = new ArrayList<>();

        // Id 1 ties this item to the check in toggleClickListener; its initial state is read from
        // the stored setting.
        ToggleThinkItem hideWindowItem = new ToggleThinkItem(this, 1, "Hide Floating Window",
                BatterySaverSettings.isHideFloatingWindowEnabled(this));
        hideWindowItem.setToggleButtonClickListener(toggleClickListener);
        thinkItemList.add(hideWindowItem);

        // The adapter is built once from a list that holds only this one toggle.
        ThinkList settingsList = findViewById(R.id.wf);
        ThinkItemAdapter thinkItemAdapter = new ThinkItemAdapter(thinkItemList);
        settingsList.setAdapter(thinkItemAdapter);
    }

}
