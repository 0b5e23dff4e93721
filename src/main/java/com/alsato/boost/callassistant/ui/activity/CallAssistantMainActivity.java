package com.alsato.boost.callassistant.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.alsato.boost.callassistant.business.CallAssistantPrefs;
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

/**
 * Call assistant home: the blocking rules, the black and white lists and the block history. The
 * action "action_jump_feature_page_block_history" opens the block history at once.
 */
public class CallAssistantMainActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.b9);
        CallAssistantPrefs.enableCallAssistant(this);
        CallAssistantPrefs.setHasEnteredCallAssistant(this);

        TitleBar titleBar = findViewById(R.id.w7);
        titleBar.getConfigure().setTitle(TitleBar.TitleMode.View, R.string.a3c).setOnBackClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                }).apply();

        List<ThinkItem> items = new ArrayList<>();
        ToggleThinkItem blocker = new ToggleThinkItem(this, 1, getString(R.string.ca_call_blocker),
                CallAssistantPrefs.isCallBlockerEnabled(this));
        blocker.setToggleButtonClickListener(toggleListener);
        items.add(blocker);
        ToggleThinkItem blockAll = new ToggleThinkItem(this, 2, getString(R.string.ca_block_all),
                CallAssistantPrefs.isBlockAllEnabled(this));
        blockAll.setToggleButtonClickListener(toggleListener);
        items.add(blockAll);
        ToggleThinkItem blockNonContacts = new ToggleThinkItem(this, 3, getString(R.string.ca_block_non_contacts),
                CallAssistantPrefs.isBlockNonContactsEnabled(this));
        blockNonContacts.setToggleButtonClickListener(toggleListener);
        items.add(blockNonContacts);
        ToggleThinkItem callIdle = new ToggleThinkItem(this, 4, getString(R.string.ca_call_idle),
                CallAssistantPrefs.isCallIdleEnabled(this));
        callIdle.setToggleButtonClickListener(toggleListener);
        items.add(callIdle);

        TextThinkItem blacklist = new TextThinkItem(this, 11, getString(R.string.a4y));
        blacklist.setThinkItemClickListener(itemClickListener);
        items.add(blacklist);
        TextThinkItem whitelist = new TextThinkItem(this, 12, getString(R.string.bb));
        whitelist.setThinkItemClickListener(itemClickListener);
        items.add(whitelist);
        TextThinkItem history = new TextThinkItem(this, 13, getString(R.string.ca_block_history));
        history.setThinkItemClickListener(itemClickListener);
        items.add(history);

        ThinkList thinkList = findViewById(R.id.wf);
        thinkList.setAdapter(new ThinkItemAdapter(items));

        if (savedInstanceState == null && "action_jump_feature_page_block_history".equals(getIntent().getAction())) {
            startActivity(new Intent(this, CallBlockHistoryActivity.class));
        }
    }

    private final ToggleThinkItem.OnToggleButtonClickListener toggleListener =
            new ToggleThinkItem.OnToggleButtonClickListener() {
                @Override
                public void onToggleButtonSwitched(int id, boolean isOn) {
                    switch (id) {
                        case 1:
                            CallAssistantPrefs.setCallBlockerEnabled(CallAssistantMainActivity.this, isOn);
                            break;
                        case 2:
                            CallAssistantPrefs.setBlockAllEnabled(CallAssistantMainActivity.this, isOn);
                            break;
                        case 3:
                            CallAssistantPrefs.setBlockNonContactsEnabled(CallAssistantMainActivity.this, isOn);
                            break;
                        case 4:
                            CallAssistantPrefs.setCallIdleEnabled(CallAssistantMainActivity.this, isOn);
                            break;
                        default:
                            break;
                    }
                }
            };

    private final ThinkListListeners.OnThinkItemClickListener itemClickListener =
            new ThinkListListeners.OnThinkItemClickListener() {
                @Override
                public void onThinkItemClick(View view, int position, int id) {
                    if (id == 11) {
                        startActivity(new Intent(CallAssistantMainActivity.this, BlacklistActivity.class));
                    } else if (id == 12) {
                        startActivity(new Intent(CallAssistantMainActivity.this, WhitelistActivity.class));
                    } else if (id == 13) {
                        startActivity(new Intent(CallAssistantMainActivity.this, CallBlockHistoryActivity.class));
                    }
                }
            };
}
