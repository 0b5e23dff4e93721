/*
 * A developer screen with one toggle that turns the similar-photo debug info setting on or off.
 * The toggle starts from the state stored in SimilarPhotoSettings, and switching it writes the new
 * state back through toggleListener.
 */
package com.alsato.boost.similarphoto.ui.activity;

import android.os.Bundle;
import android.view.View;

import com.alsato.boost.common.ui.activity.BaseActivity;
import com.alsato.boost.prime.R;
import com.alsato.boost.similarphoto.SimilarPhotoSettings;
import com.welvelix.common.ui.thinklist.ThinkItem;
import com.welvelix.common.ui.thinklist.ThinkItemAdapter;
import com.welvelix.common.ui.thinklist.ThinkList;
import com.welvelix.common.ui.thinklist.ToggleThinkItem;
import com.welvelix.common.ui.view.TitleBar;

import java.util.ArrayList;
import java.util.List;

public class SimilarPhotoDeveloperActivity extends BaseActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.cg);
        TitleBar titleBar = this.findViewById(R.id.w7);
        TitleBar.TitleMode titleMode = TitleBar.TitleMode.View;
        titleBar.getConfigure()
                .setTitle(titleMode, R.string.a4p)
                .setBackButtonClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        finish();
                    }
                })
                .apply();

        List<ThinkItem> thinkItems = new ArrayList<>();

        // The 1 passed here is the value the listener later receives as position, which is how it
        // tells this toggle apart.
        ToggleThinkItem debugInfoThinkItem = new ToggleThinkItem(SimilarPhotoDeveloperActivity.this,
                1, "Show Debug Info", SimilarPhotoSettings.isDebugInfoEnabled(SimilarPhotoDeveloperActivity.this));
        debugInfoThinkItem.setToggleButtonClickListener(toggleListener);
        thinkItems.add(debugInfoThinkItem);

        ThinkList developerThinkList = findViewById(R.id.wf);
        ThinkItemAdapter adapter = new ThinkItemAdapter(thinkItems);
        developerThinkList.setAdapter(adapter);
    }

    /**
     * Field initialisers run when the instance is constructed, before onCreate, so this listener
     * is already set when it is attached to the toggle.
     */
    private final ToggleThinkItem.OnToggleButtonClickListener toggleListener = new ToggleThinkItem.OnToggleButtonClickListener() {
        @Override
        public boolean onToggleButtonClicked(int position, boolean isOn) {
            // Returns true for every click, whatever the position or state.
            return true;
        }

        @Override
        public void onToggleButtonSwitched(int position, boolean isOn) {
            // Other positions are ignored, since the debug toggle is the only item in the list.
            if (position == 1) {
                SimilarPhotoSettings.setDebugInfoEnabled(SimilarPhotoDeveloperActivity.this, isOn);
            }
        }
    };
}
