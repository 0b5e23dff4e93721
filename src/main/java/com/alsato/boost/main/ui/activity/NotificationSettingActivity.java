/*
 * Builds the reminder settings screen as a list of one text row and five toggle rows. The text row
 * (id 100) shows the label for the current junk-clean reminder frequency. Each toggle (ids 103 to
 * 107) reflects one ReminderPrefs flag when built. Toggle switches write the new state back
 * through ReminderPrefs and send an analytics event only when a reminder is turned off. Clicking
 * the frequency row opens ReminderFrequencyDialogFragment; a choice there, like one in
 * CleanThresholdDialogFragment, writes an index and calls loadItems again. loadItems rebuilds the
 * whole adapter from stored values, so rebuilding is how the screen refreshes after a change.
 */
package com.alsato.boost.main.ui.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import com.alsato.boost.common.ui.activity.BaseActivity;
import com.alsato.boost.junkclean.JunkCleanSettings;
import com.alsato.boost.main.reminder.RemindManager;
import com.alsato.boost.main.reminder.ReminderPrefs;
import com.alsato.boost.prime.R;
import com.welvelix.common.ThinkLog;
import com.welvelix.common.analytics.AnalyticsManager;
import com.welvelix.common.ui.dialog.BaseDialogFragment;
import com.welvelix.common.ui.thinklist.TextThinkItem;
import com.welvelix.common.ui.thinklist.ThinkItem;
import com.welvelix.common.ui.thinklist.ThinkItemAdapter;
import com.welvelix.common.ui.thinklist.ThinkList;
import com.welvelix.common.ui.thinklist.ThinkListListeners;
import com.welvelix.common.ui.thinklist.ToggleThinkItem;
import com.welvelix.common.ui.view.TitleBar;

import java.util.ArrayList;
import java.util.List;

public class NotificationSettingActivity extends BaseActivity {

    /**
     * Used only to note an out-of-range frequency index when building the list.
     */
    private static final ThinkLog LOG = ThinkLog.getLogger(NotificationSettingActivity.class);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.c2);

        // Elevation 0 removes the title bar shadow; the back button simply finishes the activity.
        TitleBar titleBar = findViewById(R.id.w7);
        titleBar.getConfigure()
                .setTitle(TitleBar.TitleMode.View, R.string.a4b)
                .setBackButtonClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                }).setElevation(0).apply();


        // Both listener fields are already set by field initialization at construction time, so
        // the items built here get non-null listeners.
        loadItems();
    }

    /**
     * Builds a fresh item list and adapter from the stored preferences on each call, replacing
     * whatever the ThinkList showed. The item ids set here are the keys the two listener switches
     * dispatch on.
     */
    private void loadItems() {
        List<ThinkItem> thinkItemList = new ArrayList<>();

        TextThinkItem frequencyItem = new TextThinkItem(this, 100, getString(R.string.a45));
        // Position in this string array is the stored frequency index. The dialog fragment builds
        // its choices from the same array, so dialog positions and stored indexes line up.
        String[] frequencyArray = getResources().getStringArray(R.array.b);
        // The context comes from the RemindManager instance rather than this activity; the same
        // form is used for every ReminderPrefs read and write in this file.
        int frequencyIdx = ReminderPrefs.getJunkCleanReminderFrequency(RemindManager.getInstance(this).context);
        // Upper-bound check only. With a 4-entry array, index 3 shows the last label, while index
        // 4 is logged and leaves the row without a comment.
        if (frequencyIdx <= frequencyArray.length - 1) {
            frequencyItem.setComment(frequencyArray[frequencyIdx]);
        } else {
            LOG.debug("frequencyIdx out of bounds!");
        }
        // The frequency row is the only item given the click listener; the toggles report only
        // through toggleListener.
        frequencyItem.setThinkItemClickListener(itemClickListener);
        thinkItemList.add(frequencyItem);

        // Each toggle's initial state is read from ReminderPrefs at build time, so a rebuild
        // always shows the stored value.
        ToggleThinkItem phoneBoostItem = new ToggleThinkItem(this, 103, getString(R.string.a4d),
                ReminderPrefs.isPhoneBoostReminderEnabled(RemindManager.getInstance(this).context));
        phoneBoostItem.setComment(getString(R.string.ef));
        phoneBoostItem.setToggleButtonClickListener(toggleListener);
        thinkItemList.add(phoneBoostItem);

        ToggleThinkItem cpuCoolerItem = new ToggleThinkItem(this, 104, getString(R.string.a3j),
                ReminderPrefs.isCpuCoolerReminderEnabled(RemindManager.getInstance(this).context));
        cpuCoolerItem.setComment(getString(R.string.eb));
        cpuCoolerItem.setToggleButtonClickListener(toggleListener);
        thinkItemList.add(cpuCoolerItem);

        ToggleThinkItem batterySaverItem = new ToggleThinkItem(this, 105, getString(R.string.a39),
                ReminderPrefs.isBatterySaverReminderEnabled(RemindManager.getInstance(this).context));
        batterySaverItem.setComment(getString(R.string.e5));
        batterySaverItem.setToggleButtonClickListener(toggleListener);
        thinkItemList.add(batterySaverItem);

        ToggleThinkItem apkInstallItem = new ToggleThinkItem(this, 106, getString(R.string.a42),
                ReminderPrefs.isApkInstallReminderEnabled(RemindManager.getInstance(this).context));
        apkInstallItem.setComment(getString(R.string.ed));
        apkInstallItem.setToggleButtonClickListener(toggleListener);
        thinkItemList.add(apkInstallItem);

        ToggleThinkItem uninstalledAppsItem = new ToggleThinkItem(this, 107, getString(R.string.a43),
                ReminderPrefs.isUninstalledAppsEnabled(RemindManager.getInstance(this).context));
        uninstalledAppsItem.setComment(getString(R.string.ee));
        uninstalledAppsItem.setToggleButtonClickListener(toggleListener);
        thinkItemList.add(uninstalledAppsItem);

        ThinkItemAdapter thinkItemAdapter = new ThinkItemAdapter(thinkItemList);
        ThinkList thinkList = findViewById(R.id.wb);
        thinkList.setAdapter(thinkItemAdapter);
    }

    /**
     * One listener serves every toggle and tells them apart by the item id given at construction.
     */
    private final ToggleThinkItem.OnToggleButtonClickListener toggleListener = new ToggleThinkItem.OnToggleButtonClickListener() {
        @Override
        public boolean onToggleButtonClicking(int itemId, boolean isOn) {
            // Returns true for every item id and state, without consulting any preference.
            return true;
        }

        @Override
        public void onToggleButtonSwitched(int itemId, boolean isOn) {
            // For each id, the stored flag is set to isOn; the analytics event is sent only in the
            // off branch, so turning a reminder on is not reported.
            switch (itemId) {
                case 101:
                    if (isOn) {
                        // Writes to JunkCleanSettings rather than ReminderPrefs, unlike the other
                        // cases.
                        JunkCleanSettings.setRemindCleanJunkEnabled(NotificationSettingActivity.this, true);
                    } else {
                        JunkCleanSettings.setRemindCleanJunkEnabled(NotificationSettingActivity.this, false);
                        AnalyticsManager.getInstance().sendEvent("disable_junk_clean_reminder", null);
                    }
                    // Only this case rebuilds the list; the other cases leave the displayed items
                    // as they are.
                    loadItems();
                    break;

                case 103:
                    if (isOn) {
                        ReminderPrefs.setPhoneBoostReminderEnabled(RemindManager.getInstance(NotificationSettingActivity.this).context, true);
                    } else {
                        ReminderPrefs.setPhoneBoostReminderEnabled(RemindManager.getInstance(NotificationSettingActivity.this).context, false);
                        AnalyticsManager.getInstance().sendEvent("disable_phone_boost_reminder", null);
                    }
                    // Cases 103 to 107 map one-to-one to the toggles built in loadItems, in the
                    // same order.
                    break;

                case 104:
                    if (isOn) {
                        ReminderPrefs.setCpuCoolerReminderEnabled(RemindManager.getInstance(NotificationSettingActivity.this).context, true);
                    } else {
                        ReminderPrefs.setCpuCoolerReminderEnabled(RemindManager.getInstance(NotificationSettingActivity.this).context, false);
                        AnalyticsManager.getInstance().sendEvent("disable_cpu_cooler_reminder", null);
                    }
                    break;
                case 105:
                    if (isOn) {
                        ReminderPrefs.setBatterySaverReminderEnabled(RemindManager.getInstance(NotificationSettingActivity.this).context, true);
                    } else {
                        ReminderPrefs.setBatterySaverReminderEnabled(RemindManager.getInstance(NotificationSettingActivity.this).context, false);
                        AnalyticsManager.getInstance().sendEvent("disable_battery_saver_reminder", null);
                    }
                    break;
                case 106:
                    if (isOn) {
                        ReminderPrefs.setApkInstallReminderEnabled(RemindManager.getInstance(NotificationSettingActivity.this).context, true);
                    } else {
                        ReminderPrefs.setApkInstallReminderEnabled(RemindManager.getInstance(NotificationSettingActivity.this).context, false);
                        AnalyticsManager.getInstance().sendEvent("disable_apk_install_reminder", null);
                    }
                    break;
                case 107:
                    if (isOn) {
                        ReminderPrefs.setUninstalledAppsEnabled(RemindManager.getInstance(NotificationSettingActivity.this).context, true);
                    } else {
                        ReminderPrefs.setUninstalledAppsEnabled(RemindManager.getInstance(NotificationSettingActivity.this).context, false);
                        AnalyticsManager.getInstance().sendEvent("disable_uninstall_apps_reminder", null);
                    }
                    break;
            }
        }
    };

    private final ThinkListListeners.OnThinkItemClickListener itemClickListener = new ThinkListListeners.OnThinkItemClickListener() {
        @Override
        public void onThinkItemClick(View view, int itemPosition, int itemId) {
            // Dispatches row clicks by item id. Each dialog is shown with a fixed tag naming its
            // class.
            switch (itemId) {
                case 100:
                    ReminderFrequencyDialogFragment.newInstance().showWithTag(NotificationSettingActivity.this, "ReminderFrequencyDialogFragment");
                    break;
                case 102:
                    CleanThresholdDialogFragment.newInstance().showWithTag(NotificationSettingActivity.this, "CleanThresholdDialogFragment");
                    break;
            }
        }
    };

    /**
     * Offers the frequency choices; picking one stores it and refreshes the hosting screen's list.
     */
    public static final class ReminderFrequencyDialogFragment extends BaseDialogFragment<NotificationSettingActivity> {

        public static ReminderFrequencyDialogFragment newInstance() {
            return new ReminderFrequencyDialogFragment();
        }

        @Override
        public Dialog onCreateDialog() {
            List<ListItem> listItems = new ArrayList<>();
            // One list entry is created per array string, with the entry id equal to its position,
            // so "which" in the click handler is that same index.
            String[] intervalStringArray = getContext().getResources().getStringArray(R.array.b);
            int i = 0;
            while (i < intervalStringArray.length) {
                listItems.add(new ListItem(i, intervalStringArray[i]));
                i++;
            }
            return new DialogBuilder(getActivity())
                    .setTitle(R.string.a45)
                    .setItems(listItems, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // getActivity can return null once the fragment is detached, in which
                            // case the click is dropped. The cast relies on the fragment being
                            // typed to NotificationSettingActivity.
                            final NotificationSettingActivity activity = (NotificationSettingActivity) getActivity();
                            if (activity == null) {
                                return;
                            }

                            // Only positions 0 to 3 are handled; any other position does nothing.
                            // Example: tapping the third row gives which = 2, so setBlockCount(2)
                            // runs, the list is rebuilt, and the event carries "2".
                            switch (which) {
                                case 0:
                                    RemindManager.getInstance(activity).setBlockCount(0);
                                    // Calls the outer activity's private loadItems, which the
                                    // nested class can reach, so the frequency row shows the label
                                    // for the index ReminderPrefs now returns.
                                    activity.loadItems();
                                    // The event parameter is the chosen position as a string, not
                                    // the label shown to the user.
                                    AnalyticsManager.getInstance().sendEvent("click_junk_reminder_frequency",
                                            new AnalyticsManager.ParamsBuilder().put("junk_clean_reminder_frequency", "0").params);
                                    break;

                                case 1:
                                    RemindManager.getInstance(activity).setBlockCount(1);
                                    activity.loadItems();
                                    AnalyticsManager.getInstance().sendEvent("click_junk_reminder_frequency",
                                            new AnalyticsManager.ParamsBuilder().put("junk_clean_reminder_frequency", "1").params);
                                    break;

                                case 2:
                                    RemindManager.getInstance(activity).setBlockCount(2);
                                    activity.loadItems();
                                    AnalyticsManager.getInstance().sendEvent("click_junk_reminder_frequency",
                                            new AnalyticsManager.ParamsBuilder().put("junk_clean_reminder_frequency", "2").params);
                                    break;

                                case 3:
                                    RemindManager.getInstance(activity).setBlockCount(3);
                                    activity.loadItems();
                                    AnalyticsManager.getInstance().sendEvent("click_junk_reminder_frequency",
                                            new AnalyticsManager.ParamsBuilder().put("junk_clean_reminder_frequency", "3").params);
                                    break;
                            }
                        }

                    })
                    .create();
        }

    }

    /**
     * Offers the junk-size threshold choices, stores the chosen index in JunkCleanSettings and
     * refreshes the hosting screen's list.
     */
    public static final class CleanThresholdDialogFragment extends BaseDialogFragment<NotificationSettingActivity> {

        public static CleanThresholdDialogFragment newInstance() {
            return new CleanThresholdDialogFragment();
        }

        @Override
        public Dialog onCreateDialog() {
            List<ListItem> listItems = new ArrayList<>();
            // Built from a second string array in the same way, so positions again equal stored
            // indexes.
            String[] intervalStringArray = getContext().getResources().getStringArray(R.array.c);
            int i = 0;
            while (i < intervalStringArray.length) {
                listItems.add(new ListItem(i, intervalStringArray[i]));
                i++;
            }
            return new DialogBuilder(getActivity())
                    .setTitle(R.string.a44)
                    .setItems(listItems, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Same detach guard as the frequency dialog: with no activity
                            // attached, the choice is not stored.
                            final NotificationSettingActivity activity = (NotificationSettingActivity) getActivity();
                            if (activity == null) {
                                return;
                            }

                            // Positions 0 to 3 are passed straight through as the size index,
                            // followed by a list rebuild and a "click_junk_reminder_size" event
                            // carrying the same index as a string; any other position is ignored.
                            switch (which) {
                                case 0:
                                    JunkCleanSettings.setRemindCleanJunkSizeIndex(activity, 0);
                                    activity.loadItems();
                                    AnalyticsManager.getInstance().sendEvent("click_junk_reminder_size",
                                            new AnalyticsManager.ParamsBuilder().put("junk_clean_reminder_size", "0").params);
                                    break;

                                case 1:
                                    JunkCleanSettings.setRemindCleanJunkSizeIndex(activity, 1);
                                    activity.loadItems();
                                    AnalyticsManager.getInstance().sendEvent("click_junk_reminder_size",
                                            new AnalyticsManager.ParamsBuilder().put("junk_clean_reminder_size", "1").params);
                                    break;

                                case 2:
                                    JunkCleanSettings.setRemindCleanJunkSizeIndex(activity, 2);
                                    activity.loadItems();
                                    AnalyticsManager.getInstance().sendEvent("click_junk_reminder_size",
                                            new AnalyticsManager.ParamsBuilder().put("junk_clean_reminder_size", "2").params);
                                    break;

                                case 3:
                                    JunkCleanSettings.setRemindCleanJunkSizeIndex(activity, 3);
                                    activity.loadItems();
                                    AnalyticsManager.getInstance().sendEvent("click_junk_reminder_size",
                                            new AnalyticsManager.ParamsBuilder().put("junk_clean_reminder_size", "3").params);
                                    break;
                            }
                        }

                    })
                    .create();
        }
    }

}
