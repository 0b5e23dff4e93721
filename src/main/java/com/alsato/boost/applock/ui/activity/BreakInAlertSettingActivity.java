/*
 * Settings screen for break-in alerts with one on/off toggle and one entry that chooses how many
 * wrong password entries are allowed. The toggle listener requests the camera permission when
 * needed and, once the state changes, stores it and sends an analytics event. The entry opens a
 * single-choice dialog that maps the picked index to a count, updates the entry's shown value
 * through allowedCountItem and saves the count. The permission helper is registered in onCreate
 * and unregistered in onDestroy.
 */
package com.alsato.boost.applock.ui.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import com.alsato.boost.applock.business.BreakInCapture;
import com.alsato.boost.applock.config.ConfigChangeController;
import com.alsato.boost.applock.config.LockConfig;
import com.alsato.boost.applock.config.LockConfigManager;
import com.alsato.boost.prime.R;
import com.welvelix.common.analytics.AnalyticsManager;
import com.welvelix.common.runtimepermissionguide.request.RuntimePermissionHelper;
import com.welvelix.common.ui.dialog.BaseDialogFragment;
import com.welvelix.common.ui.thinklist.ThinkItem;
import com.welvelix.common.ui.thinklist.ThinkItemAdapter;
import com.welvelix.common.ui.thinklist.ThinkList;
import com.welvelix.common.ui.thinklist.ThinkListListeners;
import com.welvelix.common.ui.thinklist.TextThinkItem;
import com.welvelix.common.ui.thinklist.ToggleThinkItem;
import com.welvelix.common.ui.view.TitleBar;

import java.util.ArrayList;
import java.util.List;

public class BreakInAlertSettingActivity extends AppLockBaseActivity {
    private RuntimePermissionHelper permissionHelper;
    private String[] permissions = new String[]{"android.permission.CAMERA"};
    /**
     * Kept so the count dialog can update the value shown on the settings entry right after a
     * choice.
     */
    private TextThinkItem allowedCountItem;

    private final ToggleThinkItem.OnToggleButtonClickListener toggleListener = new ToggleThinkItem.OnToggleButtonClickListener() {
        @Override
        public void onToggleStateChanged(int id, boolean isOn) {
            // Only the item with id 101, the alert toggle, is handled; other ids are ignored.
            if (id != 101) {
                return;
            }

            // Stores the new state, then sends "enable_break_in_alerts" or
            // "disable_break_in_alerts" to match it.
            LockConfigManager.getInstance(BreakInAlertSettingActivity.this).setBreakInAlertEnabled(isOn);
            if (isOn) {
                AnalyticsManager.getInstance().sendEvent("enable_break_in_alerts", null);
            } else {
                AnalyticsManager.getInstance().sendEvent("disable_break_in_alerts", null);
            }
        }

        @Override
        public boolean onToggleButtonClick(int id, boolean isOn) {
            if (id == 101) {
                // When isOn is false and the camera permission is not held, this requests the
                // permission with no result listener and returns false; every other case,
                // including ids other than 101, returns true.
                if (!isOn) {
                    if (!permissionHelper.checkPermissions(permissions)) {
                        permissionHelper.requestPermissions(permissions, null);
                        return false;
                    }
                }
            }

            return true;
        }
    };

    private final ThinkListListeners.OnThinkItemClickListener itemClickListener = new ThinkListListeners.OnThinkItemClickListener() {
        @Override
        public void onThinkItemClick(View view, int position, int id) {
            // Only id 201, the allowed-count entry, opens the choice dialog.
            if (id == 201) {
                ChooseEntriesAllowedCountDialogFragment dialog = ChooseEntriesAllowedCountDialogFragment.newInstance();
                dialog.showWithTag(BreakInAlertSettingActivity.this, "ChooseEntriesAllowedCountDialogFragment");
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ap);

        permissionHelper = new RuntimePermissionHelper(this, R.string.x1);
        permissionHelper.register();

        TitleBar titleBar = findViewById(R.id.w7);
        titleBar.getConfigure().setTitleMode(TitleBar.TitleMode.View, R.string.x1).
                setOnTitleClickListener(new TitleBar.OnTitleClickListener() {
                    @Override
                    public void onTitleClick(TitleBar.Anchor anchor) {
                        finish();
                    }
                }).apply();

        List<ThinkItem> thinkItemList = new ArrayList<>();
        // The toggle starts from the stored break-in alert setting.
        ToggleThinkItem toggleItem = new ToggleThinkItem(this, 101, getString(R.string.pi), LockConfig.isBreakInAlertEnabled(this));
        toggleItem.setToggleButtonClickListener(toggleListener);
        thinkItemList.add(toggleItem);

        ThinkList thinkList = findViewById(R.id.w0);
        ThinkItemAdapter adapter = new ThinkItemAdapter(thinkItemList);
        thinkList.setAdapter(adapter);

        // The count entry gets its own list and adapter in a second list view, separate from the
        // toggle.
        thinkItemList = new ArrayList<>();
        TextThinkItem textItem = new TextThinkItem(this, 201, getString(R.string.pr));
        BreakInCapture capture = BreakInCapture.getInstance(this);
        int oldCount = LockConfig.getWrongPasswordEntriesCount(this);
        // Shows the stored count using BreakInCapture's name for that count.
        textItem.setValue(capture.getLockingTypeName(oldCount));
        textItem.setThinkItemClickListener(itemClickListener);
        thinkItemList.add(textItem);
        allowedCountItem = textItem;

        thinkList = findViewById(R.id.w1);
        adapter = new ThinkItemAdapter(thinkItemList);
        thinkList.setAdapter(adapter);
    }

    @Override
    public void onDestroy() {
        permissionHelper.unregister();
        super.onDestroy();
    }

    public static final class ChooseEntriesAllowedCountDialogFragment extends BaseDialogFragment<BreakInAlertSettingActivity> {

        public static ChooseEntriesAllowedCountDialogFragment newInstance() {
            return new ChooseEntriesAllowedCountDialogFragment();
        }

        @Override
        public Dialog onCreateDialog() {
            String[] countList = getContext().getResources().getStringArray(R.array.e);
            // The stored count is mapped to its index among the choices so the dialog opens with
            // that choice preselected.
            int currentCount = LockConfig.getWrongPasswordEntriesCount(requireContext());
            BreakInCapture capture = BreakInCapture.getInstance(requireContext());
            int index = capture.indexOfLockingType(currentCount);
            return new DialogBuilder(requireContext()).setTitle(R.string.ps)
                    .setSingleChoiceItems(countList, index, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            BreakInAlertSettingActivity activity = (BreakInAlertSettingActivity) getActivity();
                            if (activity != null) {
                                BreakInCapture capture = BreakInCapture.getInstance(activity);
                                int userSelectedCount;
                                // Maps the chosen index into lockingTypes; an index past the end
                                // falls back to a count of 1, so with three entries, which 3 gives
                                // 1.
                                if (which < capture.lockingTypes.length) {
                                    userSelectedCount = capture.lockingTypes[which];
                                } else {
                                    userSelectedCount = 1;
                                }
                                // The entry's shown value is updated before saving and does not
                                // depend on the save result.
                                activity.allowedCountItem.setValue(capture.getLockingTypeName(userSelectedCount));
                                LockConfigManager configManager = LockConfigManager.getInstance(activity);
                                // A config-change notice with code 12 is sent only when
                                // setWrongPasswordEntriesCount returns true.
                                if (LockConfig.setWrongPasswordEntriesCount(configManager.appContext, userSelectedCount)) {
                                    ConfigChangeController.notifyConfigChanged(configManager.appContext, 12);
                                }
                            }
                            // Dismissal runs after every pick, outside the null check on the
                            // activity.
                            dismissInHost(getActivity());
                        }
                    }).create();
        }
    }
}
