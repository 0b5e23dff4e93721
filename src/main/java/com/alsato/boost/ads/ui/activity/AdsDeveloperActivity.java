/*
 * Builds a developer settings screen for ad behaviour. onCreate fills a list with three toggle
 * rows and two text rows, each tagged with a numeric id, and hands them to a ThinkList through a
 * ThinkItemAdapter. All toggle rows share one listener and all text rows share another; each
 * listener switches on that id to decide which preference to write or which cache to clear. Toggle
 * states are read from AdTestHelper and AppPrefs each time the screen is created, so the rows show
 * the stored values.
 */
package com.alsato.boost.ads.ui.activity;

import android.os.Bundle;
import android.os.Process;
import android.view.View;
import android.widget.Toast;

import com.alsato.boost.common.AppPrefs;
import com.alsato.boost.common.ui.activity.BaseActivity;
import com.alsato.boost.prime.R;
import com.welvelix.common.ad.config.AdTestHelper;
import com.welvelix.common.ad.think.provider.ThinkNativeAdProvider;
import com.welvelix.common.ui.thinklist.ThinkItem;
import com.welvelix.common.ui.thinklist.ThinkItemAdapter;
import com.welvelix.common.ui.thinklist.ThinkList;
import com.welvelix.common.ui.thinklist.ThinkListListeners;
import com.welvelix.common.ui.thinklist.TextThinkItem;
import com.welvelix.common.ui.thinklist.ToggleThinkItem;
import com.welvelix.common.ui.view.TitleBar;

import java.util.ArrayList;
import java.util.List;

public class AdsDeveloperActivity extends BaseActivity {
    /**
     * Shared by the three toggle rows. The identifier passed back is the id given to each
     * ToggleThinkItem in onCreate (1, 2 or 3), so the ids there and the cases here must stay in
     * step.
     */
    private ToggleThinkItem.OnToggleButtonClickListener mOnToggleButtonClickListener = new ToggleThinkItem.OnToggleButtonClickListener() {
        @Override
        public boolean onToggleRequested(int identifier, boolean isOn) {
            // Returning true lets every toggle request through without any confirmation step.
            return true;
        }

        @Override
        public void onToggleChanged(int identifier, boolean isOn) {
            switch (identifier) {
                case 1:
                    // The flag is stored first, then the app's own process is ended. Reversing the
                    // two calls would end the process before the write, and the break after them
                    // is never reached for this case.
                    AdTestHelper.setUseTestAds(AdsDeveloperActivity.this, isOn);
                    Process.killProcess(Process.myPid());
                    break;
                case 2:
                    AppPrefs.setAlwaysShowAds(AdsDeveloperActivity.this, isOn);
                    break;
                case 3:
                    AppPrefs.setShowToastWhenShowAd(AdsDeveloperActivity.this, isOn);
                    break;
            }
        }
    };

    private ThinkListListeners.OnThinkItemClickListener mItemClickListener = new ThinkListListeners.OnThinkItemClickListener() {
        @Override
        public void onThinkItemClick(View view, int position, int id) {
            // The id is the one given to each TextThinkItem in onCreate; only id 4 has an action
            // here.
            switch (id) {
                case 4:
                    // Resets the show counts kept by ThinkNativeAdProvider.ShowCounter, then
                    // confirms with a short toast.
                    ThinkNativeAdProvider.ShowCounter.clear(AdsDeveloperActivity.this);
                    Toast.makeText(AdsDeveloperActivity.this, "Cleared!", Toast.LENGTH_SHORT).show();
                    break;

            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a6);

        TitleBar titleBar = findViewById(R.id.w7);
        TitleBar.TitleMode titleMode = TitleBar.TitleMode.View;
        // The title is set in View mode, and the back button only finishes this activity.
        titleBar.getConfigure()
                .setTitle(titleMode, "Ads")
                .setBackButtonOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                })
                .apply();

        // Rows appear in the order they are added. Their ids, 1 to 5, are what the two listeners
        // above switch on.
        List<ThinkItem> thinkItems = new ArrayList<>();

        // The starting state comes from AdTestHelper, the same store that case 1 of the toggle
        // listener writes.
        ToggleThinkItem toggleThinkItem = new ToggleThinkItem(this, 1, "Use Test Ads",
                AdTestHelper.isUseTestAds(this));
        toggleThinkItem.setToggleButtonClickListener(mOnToggleButtonClickListener);
        thinkItems.add(toggleThinkItem);

        // Reads AppPrefs.isAlwaysShowAds, the value that case 2 writes back.
        toggleThinkItem = new ToggleThinkItem(this, 2, "Always Show Ads",
                AppPrefs.isAlwaysShowAds(this));
        toggleThinkItem.setToggleButtonClickListener(mOnToggleButtonClickListener);
        thinkItems.add(toggleThinkItem);

        // Reads AppPrefs.isShowToastWhenShowAd, the value that case 3 writes back.
        toggleThinkItem = new ToggleThinkItem(this, 3, "Show Toast When Show Ad",
                AppPrefs.isShowToastWhenShowAd(this));
        toggleThinkItem.setToggleButtonClickListener(mOnToggleButtonClickListener);
        thinkItems.add(toggleThinkItem);

        // Text rows have no state; only their click listener and id matter.
        TextThinkItem textThinkItem = new TextThinkItem(this, 4, "Clear Think Ad Show Times Cache");
        textThinkItem.setThinkItemClickListener(mItemClickListener);
        thinkItems.add(textThinkItem);

        textThinkItem = new TextThinkItem(this, 5, "Test Mopub Kotlin");
        textThinkItem.setThinkItemClickListener(mItemClickListener);
        thinkItems.add(textThinkItem);


        // The adapter receives the finished list, so any row must be added before this line to be
        // shown.
        ThinkList thinkList = findViewById(R.id.wq);
        thinkList.setAdapter(new ThinkItemAdapter(thinkItems));
    }
}
