/*
 * A developer screen with two list rows: a switch for the scan procedure toast setting and a
 * "Clean DB" row that erases stored scan results. Each row carries an integer id, and the shared
 * listeners use that id to decide whether to act. setupItems builds the list from the current
 * preference value. It runs in onCreate and again after the switch changes, so the row always
 * matches what was saved. The database wipe runs on its own thread, separate from the UI.
 */
package com.alsato.boost.antivirus.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.alsato.boost.common.avengine.scan.ProcedureToastPrefs;
import com.alsato.boost.common.avengine.scan.ScanEngineHolder;
import com.alsato.boost.common.ui.activity.BaseActivity;
import com.alsato.boost.prime.R;
import com.welvelix.common.ui.thinklist.ThinkItem;
import com.welvelix.common.ui.thinklist.ThinkItemAdapter;
import com.welvelix.common.ui.thinklist.ThinkList;
import com.welvelix.common.ui.thinklist.ThinkListListeners;
import com.welvelix.common.ui.thinklist.TextThinkItem;
import com.welvelix.common.ui.thinklist.ToggleThinkItem;
import com.welvelix.common.ui.view.TitleBar;

import java.util.ArrayList;
import java.util.List;

public class AntivirusDeveloperActivity extends BaseActivity {
    /**
     * Reacts only to the scan-toast row. It saves the new state first and then rebuilds the list,
     * so the rebuilt row reads the value just stored.
     */
    private final ToggleThinkItem.OnToggleButtonClickListener scanToastToggleListener = new ToggleThinkItem.OnToggleButtonClickListener() {
        @Override
        public final void onToggleButtonSwitched(int id, boolean isOn) {
            if (id == ID_SHOW_SCAN_PROGRESS) {
                ProcedureToastPrefs.setProcedureToastShown(AntivirusDeveloperActivity.this, isOn);
                AntivirusDeveloperActivity.this.setupItems();
            }
        }

        // Returns true for every id and state and ignores both arguments.
        @Override
        public final boolean onToggleButtonClicked(int id, boolean isOn) {
            return true;
        }
    };

    /**
     * Must equal the id given to the "Clean DB" row in setupItems, or the switch below never
     * matches.
     */
    private static final int ID_CLEAR_DB = 1;
    private final ThinkListListeners.OnThinkItemClickListener clearDbClickListener = new ThinkListListeners.OnThinkItemClickListener() {
        @Override
        public final void onThinkItemClick(View view, int position, int id) {
            switch(id) {
                case ID_CLEAR_DB:
                    // Wipes stored scan results off the main thread
                    new Thread(new Runnable() {
                        @Override
                        public final void run() {
                            ScanEngineHolder holder = ScanEngineHolder.getInstance(AntivirusDeveloperActivity.this);
                            // Passing null for both the where clause and its arguments deletes
                            // every row of the scan_result table, not just a subset.
                            holder.engine.dbHelper.database.getWritableDatabase().delete("scan_result",null,null);
                        }
                    }).start();
                    // The toast is shown immediately on the UI thread, so it can appear before the
                    // delete on the worker thread has finished.
                    Toast.makeText(AntivirusDeveloperActivity.this, "Clearing...", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    /**
     * Shared by the switch row and the check in scanToastToggleListener, so both must use this
     * same value.
     */
    private static final int ID_SHOW_SCAN_PROGRESS = 2;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cj);
        ((TitleBar)this.findViewById(R.id.w7)).getConfigure().setTitle(TitleBar.TitleMode.View, "Antivirus").setBackButtonClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                AntivirusDeveloperActivity.this.finish();
            }
        }).apply();
        this.setupItems();
    }

    /**
     * Creates a new item list and a new adapter on every call and replaces the old adapter. The
     * switch's starting position is read from ProcedureToastPrefs each time.
     */
    private void setupItems() {
        List<ThinkItem> thinkItemList = new ArrayList();
        ToggleThinkItem scanToastItem = new ToggleThinkItem(this, ID_SHOW_SCAN_PROGRESS, "Show Scan Procedure Toast", ProcedureToastPrefs.isProcedureToastShown(this));
        scanToastItem.setToggleButtonClickListener(this.scanToastToggleListener);
        thinkItemList.add(scanToastItem);
        TextThinkItem clearDbItem = new TextThinkItem(this, ID_CLEAR_DB, "Clean DB");
        clearDbItem.setThinkItemClickListener(this.clearDbClickListener);
        thinkItemList.add(clearDbItem);
        ((ThinkList)this.findViewById(R.id.wf)).setAdapter(new ThinkItemAdapter(thinkItemList));
    }
}
