/*
 * Settings for the daily usage report: an on/off toggle and the time of day the report is sent,
 * both read from and written to DiaryPrefs. initItems builds the list from the stored values and
 * runs again after the time changes, so the displayed time comes from the preferences. Switching
 * the toggle, or picking a new time while the report is enabled, schedules or cancels the report
 * through AppDiaryManager. This keeps the schedule in step with the stored settings.
 */
package com.alsato.boost.appdiary.ui.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import com.alsato.boost.appdiary.config.DiaryPrefs;
import com.alsato.boost.appdiary.report.AppDiaryManager;
import com.alsato.boost.applock.ui.activity.AppLockBaseActivity;
import com.alsato.boost.prime.R;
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

public class AppDiarySettingsActivity extends AppLockBaseActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.aa);

        TitleBar titleBar = (TitleBar) findViewById(R.id.w7);
        titleBar.getConfigure().setTitle(TitleBar.TitleMode.View, R.string.x1)
                .setBackClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                })
                .apply();

        initItems();
    }

    private void initItems() {
        List<ThinkItem> items = new ArrayList<>();
        // Id 1 is the toggle and id 2 is the time entry; the listeners below dispatch on these
        // ids.
        ToggleThinkItem toggleThinkItem = new ToggleThinkItem(this, 1,
                getString(R.string.fk),
                DiaryPrefs.isDailyReportEnabled(this));
        toggleThinkItem.setToggleButtonClickListener(toggleListener);
        items.add(toggleThinkItem);

        TextThinkItem reportTimeItem = new TextThinkItem(this, 2, getString(R.string.pg));
        // Displays the stored time string as the entry's value.
        reportTimeItem.setValue(DiaryPrefs.getDailyReportTime(this));
        reportTimeItem.setThinkItemClickListener(itemClickListener);
        items.add(reportTimeItem);

        // A fresh adapter replaces any earlier one, which is how a second call refreshes the list.
        ThinkItemAdapter itemAdapter = new ThinkItemAdapter(items);
        ThinkList thinkList = (ThinkList) findViewById(R.id.wf);
        thinkList.setAdapter(itemAdapter);
    }

    private final ToggleThinkItem.OnToggleButtonClickListener toggleListener = new ToggleThinkItem.OnToggleButtonClickListener() {
        @Override
        public boolean shouldToggle(int itemId, boolean isOn) {
            // Returning true lets every tap switch the toggle, with no veto.
            return true;
        }

        @Override
        public void onToggleButtonSwitched(int itemId, boolean isOn) {
            if (itemId == 1) {
                // The preference is saved first and the schedule then follows it. Turning it on
                // schedules the report; turning it off cancels it and logs where it was turned
                // off.
                DiaryPrefs.setDailyReportEnabled(AppDiarySettingsActivity.this, isOn);
                if (isOn) {
                    AppDiaryManager.getInstance(AppDiarySettingsActivity.this).scheduleDailyReport();
                } else {
                    AppDiaryManager.getInstance(AppDiarySettingsActivity.this).cancelDailyReport();

                    AnalyticsManager.getInstance().sendEvent("disable_app_diary_report",
                            new AnalyticsManager.ParamsBuilder().put("where", "AppDiarySetting").params);
                }
            }
        }
    };

    private final ThinkListListeners.OnThinkItemClickListener itemClickListener = new ThinkListListeners.OnThinkItemClickListener() {
        @Override
        public void onThinkItemClick(View view, int position, int id) {
            if (id == 2) {
                DailyReportTimeDialogFragment.newInstance()
                        .showWithTag(AppDiarySettingsActivity.this, "ChooseDailyReportTimeDialogFragment");
            }
        }
    };

    /**
     * Typed to AppDiarySettingsActivity, the only host it is shown from; the confirm handler casts
     * getActivity to that type.
     */
    public static final class DailyReportTimeDialogFragment extends BaseDialogFragment<AppDiarySettingsActivity> {
        public static DailyReportTimeDialogFragment newInstance() {
            return new DailyReportTimeDialogFragment();
        }

        @Override
        public final Dialog onCreateDialog(Bundle savedInstanceState) {
            // Six fixed choices; the stored time must equal one of these strings exactly to be
            // preselected.
            final List<String> items = new ArrayList<String>(){
                {
                    add("19:00");
                    add("20:00");
                    add("21:00");
                    add("22:00");
                    add("23:00");
                    add("24:00");
                }
            };

            // indexOf returns -1 for a stored value that is not in the list, and -1 as the checked
            // item leaves no choice selected. For example, a stored 18:30 shows nothing checked,
            // and confirming saves 19:00.
            int checkedItem = items.indexOf(DiaryPrefs.getDailyReportTime(getActivity()));

            // Start from the current choice so confirming without a change keeps it
            final int[] selectedItem = {checkedItem >= 0 ? checkedItem : 0};

            // selectedItem is a one-element array because the anonymous listeners can capture only
            // effectively final locals but still need to update the choice.
            DialogBuilder builder = new DialogBuilder(getContext())
                    .setTitle(R.string.pg)
                    .setSingleChoiceItems(items.toArray(new String[0]), checkedItem, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Only records the tap; nothing is saved until the positive button is
                            // pressed.
                            selectedItem[0] = which;
                        }
                    })
                    .setPositiveButton(R.string.ao, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The time is saved first, and the list is rebuilt at the end of this
                            // handler so the entry shows the new value.
                            DiaryPrefs.setDailyReportTime(getActivity(), items.get(selectedItem[0]));
                            // When the report is enabled, it is cancelled and then scheduled again
                            // with the new time; when it is off, nothing is scheduled.
                            if (DiaryPrefs.isDailyReportEnabled(getActivity())) {
                                AppDiaryManager diaryManager = AppDiaryManager.getInstance(getActivity());
                                diaryManager.cancelDailyReport();
                                diaryManager.scheduleDailyReport();
                            }
                            ((AppDiarySettingsActivity) getActivity()).initItems();
                        }
                    })
                    .setNeutralButton(R.string.cg, null);
            // The neutral button has no listener, so it only closes the dialog without saving.
            return builder.create();
        }
    }
}
