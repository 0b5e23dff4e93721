/*
 * A settings screen with two rows. One is a switch that turns real-time monitoring on or off
 * through AntivirusPrefs. The other opens the ignore list screen. The list is built once in
 * onCreate, so the switch shows the saved value as of when the screen was created. Each row's id
 * decides which action its listener takes.
 */
package com.alsato.boost.antivirus.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.alsato.boost.antivirus.protection.AntivirusPrefs;
import com.alsato.boost.common.ui.activity.BaseActivity;
import com.alsato.boost.prime.R;
import com.welvelix.common.ui.thinklist.TextThinkItem;
import com.welvelix.common.ui.thinklist.ThinkItem;
import com.welvelix.common.ui.thinklist.ThinkItemAdapter;
import com.welvelix.common.ui.thinklist.ThinkList;
import com.welvelix.common.ui.thinklist.ThinkListListeners;
import com.welvelix.common.ui.thinklist.ToggleThinkItem;
import com.welvelix.common.ui.view.TitleBar;

import java.util.ArrayList;
import java.util.List;

public class AntivirusSettingsActivity extends BaseActivity {
    /**
     * Writes the preference only for the real-time switch id. Any other id is ignored.
     */
    private final ToggleThinkItem.OnToggleButtonClickListener toggleListener = new ToggleThinkItem.OnToggleButtonClickListener() {

        @Override
        public final void onToggleButtonSwitched(int id, boolean isOn) {
            if (id == ID_REAL_TIME_SCAN_SWITCH) {
                AntivirusPrefs.setRealtimeMonitorEnabled(AntivirusSettingsActivity.this, isOn);
            }
        }

        // Returns true for every id and state without looking at either argument.
        @Override
        public final boolean onToggleButtonClicked(int id, boolean isOn) {
            return true;
        }
    };
    /**
     * These ids must match the ones passed to the row constructors below, because the listeners
     * compare against them.
     */
    private static final int ID_REAL_TIME_SCAN_SWITCH = 1;
    private static final int ID_REAL_TIME_APPS = 2;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.a9);
        ((TitleBar) this.findViewById(R.id.w7)).getConfigure().setTitle(TitleBar.TitleMode.View, R.string.a34).setBackButtonClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                AntivirusSettingsActivity.this.finish();
            }
        }).apply();
        List<ThinkItem> thinkItemList = new ArrayList();

        // The switch starts from the stored preference, so it reflects the setting as it was when
        // this activity was created.
        ToggleThinkItem realTimeTT = new ToggleThinkItem(this, ID_REAL_TIME_SCAN_SWITCH, this.getString(R.string.a1a), AntivirusPrefs.isRealtimeMonitorEnabled(this));
        realTimeTT.setToggleButtonClickListener(this.toggleListener);
        realTimeTT.setComment(this.getString(R.string.a1b));
        thinkItemList.add(realTimeTT);

        TextThinkItem ignoreListItem = new TextThinkItem(this, ID_REAL_TIME_APPS, this.getString(R.string.a3z));
        ignoreListItem.setThinkItemClickListener(new ThinkListListeners.OnThinkItemClickListener() {
            @Override
            public final void onThinkItemClick(View view, int position, int id) {
                // There is no break, but the single case is the last statement, so nothing falls
                // through.
                switch(id) {
                    case ID_REAL_TIME_APPS:
                        // Opens the ignore list in a new activity and leaves this screen on the
                        // back stack.
                        Intent intent = new Intent(AntivirusSettingsActivity.this, AntivirusIgnoreListMainActivity.class);
                        AntivirusSettingsActivity.this.startActivity(intent);
                }
            }
        });
        thinkItemList.add(ignoreListItem);
        // The adapter is set once. Later preference changes from other screens do not update this
        // list until the activity is recreated.
        ThinkItemAdapter itemAdapter = new ThinkItemAdapter(thinkItemList);
        ((ThinkList)this.findViewById(R.id.wf)).setAdapter(itemAdapter);
    }
}
