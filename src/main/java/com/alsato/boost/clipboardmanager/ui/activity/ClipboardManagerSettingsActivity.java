/*
 * Builds a settings screen with a title bar, whose back button closes the activity, and a list of
 * three toggles, each starting from the value currently stored in ClipboardSettings. All three
 * toggles share one listener, which tells them apart by the integer identifier passed at
 * construction (1, 2 or 3), writes the new state back to ClipboardSettings and sends an analytics
 * event named after that state. Switching the first toggle on starts the ClipboardMonitor.
 * Switching it off detaches the monitor's primary-clip listener directly and clears the monitor's
 * monitoring flag.
 */
package com.alsato.boost.clipboardmanager.ui.activity;

import android.os.Bundle;
import android.view.View;

import com.alsato.boost.clipboardmanager.business.ClipboardMonitor;
import com.alsato.boost.clipboardmanager.settings.ClipboardSettings;
import com.alsato.boost.common.ui.activity.BaseActivity;
import com.alsato.boost.prime.R;
import com.welvelix.common.analytics.AnalyticsManager;
import com.welvelix.common.ui.thinklist.ThinkItem;
import com.welvelix.common.ui.thinklist.ThinkItemAdapter;
import com.welvelix.common.ui.thinklist.ThinkList;
import com.welvelix.common.ui.thinklist.ToggleThinkItem;
import com.welvelix.common.ui.view.TitleBar;

import java.util.ArrayList;
import java.util.List;

public class ClipboardManagerSettingsActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.b9);

        TitleBar titleBar = (TitleBar) findViewById(R.id.w7);
        TitleBar.TitleMode titleMode = TitleBar.TitleMode.View;
        titleBar.getConfigure().setTitle(titleMode, R.string.x1).setOnBackClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                }
        ).apply();

        List<ThinkItem> thinkItemList = new ArrayList<>();

        // The identifier 1 given here is what routes this toggle to case 1 in toggleListener, so
        // the numbers in onCreate and in the switch must stay in step.
        ToggleThinkItem manage = new ToggleThinkItem(this, 1, getString(R.string.a0u),
                ClipboardSettings.isClipboardManagerEnabled(this));
        // toggleListener is a field initializer, so it is already set when the activity instance
        // is constructed, before onCreate runs, and is never null here.
        manage.setToggleButtonClickListener(toggleListener);
        thinkItemList.add(manage);

        // Identifier 2 pairs this toggle with case 2, which stores the change-notify setting.
        ToggleThinkItem clipboardChangeNotify = new ToggleThinkItem(this, 2,
                getString(R.string.z7), ClipboardSettings.isClipboardChangeNotifyEnabled(this));
        clipboardChangeNotify.setToggleButtonClickListener(toggleListener);
        thinkItemList.add(clipboardChangeNotify);

        // Identifier 3 pairs this toggle with case 3, which stores the privacy-reminder setting.
        ToggleThinkItem clipboardPrivacyReminders = new ToggleThinkItem(this, 3,
                getString(R.string.zc), ClipboardSettings.isClipboardPrivacyReminderEnabled(this));
        clipboardPrivacyReminders.setToggleButtonClickListener(toggleListener);
        thinkItemList.add(clipboardPrivacyReminders);

        ThinkItemAdapter thinkItemAdapter = new ThinkItemAdapter(thinkItemList);

        ThinkList thinkList = (ThinkList) findViewById(R.id.wf);
        thinkList.setAdapter(thinkItemAdapter);
    }

    /**
     * A single listener serves every toggle on the screen; each case first saves the new value and
     * then reports it to analytics.
     */
    private final ToggleThinkItem.OnToggleButtonClickListener toggleListener =
            new ToggleThinkItem.OnToggleButtonClickListener() {
                @Override
                public void onToggleButtonSwitched(int identifier, boolean isOn) {
                    // There is no default branch, so an identifier other than 1, 2 or 3 changes
                    // nothing and sends no event.
                    switch (identifier) {
                        case 1: {
                            ClipboardSettings.setClipboardManagerEnabled(ClipboardManagerSettingsActivity.this, isOn);
                            if (isOn) {
                                // The setting is saved on the line above before monitoring starts.
                                ClipboardMonitor.getInstance(ClipboardManagerSettingsActivity.this).startMonitoring();
                            } else {
                                // Stop listening for primary clip changes
                                ClipboardMonitor monitor = ClipboardMonitor.getInstance(ClipboardManagerSettingsActivity.this);
                                // The listener is removed only while the monitor reports that it
                                // is monitoring and holds a clipboard manager; otherwise nothing
                                // on the monitor is touched.
                                if (monitor.isMonitoring && monitor.clipboardManager != null) {
                                    monitor.clipboardManager.removePrimaryClipChangedListener(
                                            monitor.primaryClipChangedListener);
                                    // Clearing the flag makes a later "off" fail the guard above,
                                    // so the removal is not attempted twice.
                                    monitor.isMonitoring = false;
                                }
                            }

                            // The event name follows isOn: for example, isOn true sends
                            // "enable_clipboard_manager" and false sends
                            // "disable_clipboard_manager".
                            AnalyticsManager.getInstance().sendEvent(isOn ? "enable_clipboard_manager" :
                                    "disable_clipboard_manager", null);

                            break;
                        }

                        case 2: {
                            ClipboardSettings.setClipboardChangeNotifyEnabled(ClipboardManagerSettingsActivity.this, isOn);

                            AnalyticsManager.getInstance().sendEvent(isOn ? "enable_clipboard_change_notify" :
                                    "disable_clipboard_change_notify", null);

                            break;
                        }

                        case 3: {
                            ClipboardSettings.setClipboardPrivacyReminderEnabled(ClipboardManagerSettingsActivity.this, isOn);

                            AnalyticsManager.getInstance().sendEvent(isOn ? "enable_clipboard_privacy_reminder" :
                                    "disable_clipboard_privacy_reminder", null);
                            break;
                        }
                    }
                }

                // Returns true for every identifier and state, so this listener places no
                // condition on any switch.
                @Override
                public boolean shouldToggle(int identifier, boolean isOn) {
                    return true;
                }
            };
}
