/*
 * A debug screen with a single list entry that builds a usage report on demand and opens it in the
 * report popup, so the report can be viewed without waiting for the daily schedule. Clicks are
 * matched by the item id given when the entry is created.
 */
package com.alsato.boost.appdiary.ui.activity;

import android.os.Bundle;
import android.view.View;

import com.alsato.boost.appdiary.model.AppUsageReport;
import com.alsato.boost.appdiary.report.AppDiaryManager;
import com.alsato.boost.common.ui.activity.BaseActivity;
import com.alsato.boost.prime.R;
import com.welvelix.common.ui.thinklist.ThinkItem;
import com.welvelix.common.ui.thinklist.ThinkItemAdapter;
import com.welvelix.common.ui.thinklist.ThinkList;
import com.welvelix.common.ui.thinklist.ThinkListListeners;
import com.welvelix.common.ui.thinklist.TextThinkItem;
import com.welvelix.common.ui.view.TitleBar;

import java.util.ArrayList;
import java.util.List;

public class AppDiaryDeveloperActivity extends BaseActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.cj);

        TitleBar titleBar = (TitleBar) findViewById(R.id.w7);
        titleBar.getConfigure().setTitleText(TitleBar.TitleMode.View, "App Diary")
                .setBackClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                })
                .apply();

        List<ThinkItem> items = new ArrayList<>();
        // Id 1 is the value that itemClickListener checks, so the two must stay in sync.
        TextThinkItem textThinkItem = new TextThinkItem(this, 1, "Show Daily Report");
        textThinkItem.setThinkItemClickListener(itemClickListener);
        items.add(textThinkItem);

        ThinkItemAdapter itemAdapter = new ThinkItemAdapter(items);
        ThinkList thinkList = (ThinkList) findViewById(R.id.wf);
        thinkList.setAdapter(itemAdapter);
    }

    /**
     * This field is initialised before onCreate runs, so it is ready when the entry is wired to
     * it.
     */
    private final ThinkListListeners.OnThinkItemClickListener itemClickListener = new ThinkListListeners.OnThinkItemClickListener() {
        @Override
        public void onThinkItemClick(View view, int position, int id) {
            if (id == 1) {
                // The report is built on the click thread, then passed to startReport, which also
                // cancels the report notification.
                AppUsageReport report = AppDiaryManager.getInstance(AppDiaryDeveloperActivity.this).buildReport();
                AppDiaryReportActivity.startReport(AppDiaryDeveloperActivity.this, report);
            }
        }
    };
}
