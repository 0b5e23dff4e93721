/*
 * Developer screen with a single list entry that puts app lock back into its unconfigured state.
 * Tapping the entry with id 1 turns locking off, stops the monitor service, clears the initialised
 * flag, resets the lock type and stored credentials, and deletes every locked-app row on a
 * background thread.
 */
package com.alsato.boost.applock.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.alsato.boost.applock.business.AppLockManager;
import com.alsato.boost.applock.config.ConfigChangeController;
import com.alsato.boost.applock.config.LockConfig;
import com.alsato.boost.applock.config.LockConfigManager;
import com.alsato.boost.prime.R;
import com.welvelix.common.ui.thinklist.TextThinkItem;
import com.welvelix.common.ui.thinklist.ThinkItem;
import com.welvelix.common.ui.thinklist.ThinkItemAdapter;
import com.welvelix.common.ui.thinklist.ThinkList;
import com.welvelix.common.ui.thinklist.ThinkListListeners;
import com.welvelix.common.ui.view.TitleBar;

import java.util.ArrayList;
import java.util.List;

public class AppLockDeveloperActivity extends AppLockBaseActivity
{

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ad);
        TitleBar titleBar = (TitleBar) findViewById(R.id.w7);
        titleBar.getConfigure().setTitle(TitleBar.TitleMode.View,R.string.a36)
                .setBackClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                })
                .apply();

        List<ThinkItem> items = new ArrayList<>();
        // The click listener checks for this id 1 to start the reset.
        TextThinkItem resetItem = new TextThinkItem(this, 1, "Reset");
        resetItem.setThinkItemClickListener(itemClickListener);
        items.add(resetItem);

        ThinkList thinkList = (ThinkList) findViewById(R.id.wf);
        ThinkItemAdapter thinkItemAdapter = new ThinkItemAdapter(items);
        thinkList.setAdapter(thinkItemAdapter);
    }

    private final ThinkListListeners.OnThinkItemClickListener itemClickListener = new ThinkListListeners.OnThinkItemClickListener()
    {
        @Override
        public void onThinkItemClick(View view, int position, int id)
        {
            if (id == 1) {
                AppLockManager.getInstance(AppLockDeveloperActivity.this).setLockEnabled(false);
                AppLockManager.getInstance(AppLockDeveloperActivity.this).stopMonitorService();
                // With the initialised flag cleared, LockConfig reports the lock as not set up,
                // alongside the emptied pattern, PIN and security answer below.
                LockConfig.setInited(AppLockDeveloperActivity.this, false);

                LockConfigManager configManager = LockConfigManager.getInstance(AppLockDeveloperActivity.this);
                configManager.setDelayLockEnabled(false);
                configManager.setLockType(1);
                configManager.setPatternCodeHash(null);
                configManager.setPinCodeHash(null);
                configManager.setSecurityQuestionAndAnswer(null, null);
                // The table delete runs off the main thread. Passing null for the where clause
                // removes every row, and the config change is sent only when at least one row was
                // deleted.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        AppLockManager appLockManager = AppLockManager.getInstance(AppLockDeveloperActivity.this);
                        if (appLockManager.lockedAppDao.database.getWritableDatabase().delete("locked_app", null, null) > 0) {
                            ConfigChangeController.notifyConfigChanged(appLockManager.context, 4);
                        }
                    }
                }).start();

                // The toast appears at once, so it can show before the background delete has
                // finished.
                Toast.makeText(AppLockDeveloperActivity.this,"Cleared!", Toast.LENGTH_SHORT).show();
            }
        }
    };

}
