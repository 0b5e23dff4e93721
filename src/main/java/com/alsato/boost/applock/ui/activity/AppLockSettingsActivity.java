/*
 * Builds the app lock settings screen from three ThinkList groups of toggle and text rows, each
 * row carrying an int id that the two shared listeners switch on. Toggle changes are written
 * through LockConfigManager, AppLockManager or LockConfig, and the fingerprint and vibration
 * toggles call ConfigChangeController.notifyConfigChanged only when their setter returns true. The
 * lock type row opens ChooseLockTypeDialogFragment, whose buttons call back into
 * openChooseLockActivity with type 1 or 2. onStart runs after onCreate and again each time the
 * screen comes back, and it shows only the extra row that fits the current lock type.
 */
package com.alsato.boost.applock.ui.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;

import com.alsato.boost.applock.business.AppLockManager;
import com.alsato.boost.applock.business.LockModeManager;
import com.alsato.boost.applock.config.ConfigChangeController;
import com.alsato.boost.applock.config.LockConfig;
import com.alsato.boost.applock.config.LockConfigManager;
import com.alsato.boost.prime.R;
import com.welvelix.common.ThinkLog;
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

public class AppLockSettingsActivity extends AppLockBaseActivity {

    private static final ThinkLog logger = ThinkLog.getLogger(AppLockSettingsActivity.class);
    /**
     * Both managers are set in onCreate before any row exists, so the listeners can use them
     * without null checks.
     */
    private LockConfigManager settingsManager;
    private AppLockManager appLockManager;

    /**
     * Kept so onStart can show, hide and refresh the hide-pattern-path row (id 102) and the
     * random-keyboard row (id 103) when the lock type has changed in another screen.
     */
    private ToggleThinkItem patternItem;
    private ToggleThinkItem pinItem;

    private final ThinkListListeners.OnThinkItemClickListener itemClickListener = new ThinkListListeners.OnThinkItemClickListener() {

        @Override
        public final void onThinkItemClick(View view, int position, int id) {
            // Ids 101 and 104 are the only text rows wired to this listener; any other id does
            // nothing.
            switch (id) {
                case 101: {
                    ChooseLockTypeDialogFragment.newInstance().showWithTag(AppLockSettingsActivity.this,
                            "ChooseLockTypeDialogFragment");
                }
                break;
                case 104: {
                    Intent intent = new Intent(AppLockSettingsActivity.this, SecurityQuestionActivity.class);
                    startActivity(intent);
                }
                break;
            }
        }
    };

    private final ToggleThinkItem.OnToggleButtonClickListener toggleListener = new ToggleThinkItem.OnToggleButtonClickListener() {

        @Override
        public final boolean onToggleButtonClicked(int id, boolean isOn) {
            // Returns true for every id and state and has no side effects; the settings are
            // written in onToggleButtonSwitched.
            return true;
        }

        @Override
        public final void onToggleButtonSwitched(int id, boolean isOn) {
            switch (id) {
                case 1: {
                    // Id 1 is the master switch: the enabled flag is stored first, then the
                    // monitor service is started or stopped to match it.
                    AppLockManager.getInstance(AppLockSettingsActivity.this).setLockEnabled(isOn);
                    if (isOn) {
                        appLockManager.startMonitorService();
                    } else {
                        appLockManager.stopMonitorService();
                    }
                }
                break;
                case 102: {
                    settingsManager.setHidePatternPathEnabled(isOn);
                }
                break;
                case 103: {
                    settingsManager.setRandomPasswordKeyboardEnabled(isOn);
                }
                break;
                case 105: {
                    // The notify call runs only when the setter returns true and passes the code
                    // 7; case 203 below follows the same pattern with 15.
                    if (LockConfig.setFingerprintUnlockEnabled(settingsManager.appContext, isOn)) {
                        ConfigChangeController.notifyConfigChanged(settingsManager.appContext, 7);
                    }
                }
                break;
                case 201: {
                    settingsManager.setDelayLockEnabled(isOn);
                }
                break;
                case 202: {
                    // Unlike the fingerprint and vibration cases, this one writes straight to
                    // LockConfig and sends no notification.
                    LockConfig.setLockNewAppsHintEnabled(AppLockSettingsActivity.this, isOn);
                }
                break;
                case 203: {
                    if (LockConfig.setVibrationFeedbackEnabled(settingsManager.appContext, isOn)) {
                        ConfigChangeController.notifyConfigChanged(settingsManager.appContext, 15);
                    }
                }
                break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ah);

        settingsManager = LockConfigManager.getInstance(this);
        appLockManager = AppLockManager.getInstance(this);

        TitleBar titleBar = findViewById(R.id.w7);
        titleBar.getConfigure()
                .setTitleName(TitleBar.TitleMode.View, R.string.x1)
                .setBackButtonListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        finish();
                    }
                })
                .apply();

        // The first list holds only the master lock switch, id 1, seeded from the stored enabled
        // state.
        List<ThinkItem> thinkItemList = new ArrayList<>();
        ToggleThinkItem lockEnabledItem = new ToggleThinkItem(this, 1,
                getString(R.string.ll), LockConfig.isLockEnabled(this));
        lockEnabledItem.setToggleButtonClickListener(toggleListener);
        thinkItemList.add(lockEnabledItem);
        ThinkItemAdapter thinkListAdapter = new ThinkItemAdapter(thinkItemList);
        ((ThinkList) findViewById(R.id.wf)).setAdapter(thinkListAdapter);

        List<ThinkItem> passwordItemList = new ArrayList<>();
        TextThinkItem lockTypeItem = new TextThinkItem(this, 101,
                getString(R.string.p1));
        lockTypeItem.setThinkItemClickListener(itemClickListener);
        passwordItemList.add(lockTypeItem);

        ToggleThinkItem patternItem = new ToggleThinkItem(this, 102,
                getString(R.string.p4), LockConfig.isHidePatternPathEnabled(this));
        patternItem.setComment(getString(R.string.ox));
        patternItem.setToggleButtonClickListener(toggleListener);
        passwordItemList.add(patternItem);

        // The local variables shadow the fields, and this assignment is what lets onStart reach
        // these rows; without it onStart would dereference null.
        this.patternItem = patternItem;

        ToggleThinkItem pinItem = new ToggleThinkItem(this, 103,
                getString(R.string.p9), LockConfig.isRandomPasswordKeyboardEnabled(this));
        pinItem.setComment(getString(R.string.oy));
        pinItem.setToggleButtonClickListener(toggleListener);
        passwordItemList.add(pinItem);

        this.pinItem = pinItem;

        TextThinkItem securityQuestionItem = new TextThinkItem(this, 104,
                getString(R.string.pa));
        securityQuestionItem.setThinkItemClickListener(itemClickListener);
        passwordItemList.add(securityQuestionItem);

        // The fingerprint row is added only when LockModeManager reports ready, so id 105 can only
        // reach the toggle listener in that case.
        if (LockModeManager.getInstance(this).isReady()) {
            ToggleThinkItem fingerprintUnlockItem = new ToggleThinkItem(this, 105,
                    getString(R.string.p3), LockConfig.isFingerprintUnlockEnabled(this));
            fingerprintUnlockItem.setToggleButtonClickListener(toggleListener);
            passwordItemList.add(fingerprintUnlockItem);
        }

        ThinkItemAdapter passwordThinkListAdapter = new ThinkItemAdapter(passwordItemList);
        ((ThinkList) findViewById(R.id.wi)).setAdapter(passwordThinkListAdapter);

        List<ThinkItem> miscItemList = new ArrayList<>();
        ToggleThinkItem delayLockItem = new ToggleThinkItem(this, 201,
                getString(R.string.p2), LockConfig.isDelayLockEnabled(this));
        delayLockItem.setComment(getString(R.string.ow));
        delayLockItem.setToggleButtonClickListener(toggleListener);
        miscItemList.add(delayLockItem);

        ToggleThinkItem lockNewAppsItem = new ToggleThinkItem(this, 202,
                getString(R.string.p8), LockConfig.isLockNewAppsHintEnabled(this));
        lockNewAppsItem.setToggleButtonClickListener(toggleListener);
        miscItemList.add(lockNewAppsItem);

        // The vibration row, id 203, is added only if the device has a vibrator; a null service
        // counts the same as no vibrator.
        Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        if (vibrator != null && vibrator.hasVibrator()) {
            ToggleThinkItem vibrationFeedbackItem = new ToggleThinkItem(this, 203,
                    getString(R.string.pc), LockConfig.isVibrationFeedbackEnabled(this));
            vibrationFeedbackItem.setToggleButtonClickListener(toggleListener);
            miscItemList.add(vibrationFeedbackItem);
        }

        ThinkItemAdapter miscThinkListAdapter = new ThinkItemAdapter(miscItemList);
        ((ThinkList) findViewById(R.id.w9)).setAdapter(miscThinkListAdapter);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Lock type 1 is the pattern lock, 2 the PIN lock
        int type = LockConfig.getLockType(this);
        // Only one of the two type-specific rows is visible at a time, and the visible one has its
        // toggle reread from LockConfig so it reflects changes made elsewhere; any type other than
        // 1 or 2 leaves both rows as they were.
        if (type == 1) {
            patternItem.setVisibility(View.VISIBLE);
            patternItem.setToggleButtonStatus(LockConfig.isHidePatternPathEnabled(this));
            pinItem.setVisibility(View.GONE);
        } else if (type == 2) {
            patternItem.setVisibility(View.GONE);
            pinItem.setVisibility(View.VISIBLE);
            pinItem.setToggleButtonStatus(LockConfig.isRandomPasswordKeyboardEnabled(this));
        }
    }

    /**
     * Maps the type picked in the dialog to its chooser activity; any value other than 1 or 2
     * opens nothing and only writes a debug log line.
     */
    private void openChooseLockActivity(int lockType) {
        if (lockType == 1) {
            startActivity(new Intent(this, ChooseLockPatternActivity.class));
            return;
        }
        if (lockType == 2) {
            startActivity(new Intent(this, ChooseLockPinActivity.class));
            return;
        }
        logger.d("Unexpected lockType: " + lockType);
    }

    /**
     * Dialog offering the two lock types. It is a static nested class, so it has no implicit
     * reference to the activity and reaches it through getActivity at click time.
     */
    public static final class ChooseLockTypeDialogFragment extends BaseDialogFragment<AppLockSettingsActivity> {

        public static ChooseLockTypeDialogFragment newInstance() {
            return new ChooseLockTypeDialogFragment();
        }

        @Override
        public final Dialog createDialog() {
            // The custom layout's two buttons map to type 1, which opens the pattern chooser, and
            // type 2, which opens the PIN chooser.
            View customView = View.inflate(getContext(), 2131493026, null);

            customView.findViewById(R.id.a4_).setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    // The dialog is dismissed first, allowing state loss, and then the activity is
                    // looked up; if getActivity returns null because the fragment is already
                    // detached, nothing is opened.
                    dismissAllowingStateLoss();
                    AppLockSettingsActivity activity = (AppLockSettingsActivity) getActivity();
                    if (activity != null) {
                        activity.openChooseLockActivity(1);
                    }
                }
            });

            customView.findViewById(R.id.a4c).setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    dismissAllowingStateLoss();
                    AppLockSettingsActivity activity = (AppLockSettingsActivity) getActivity();
                    if (activity != null) {
                        activity.openChooseLockActivity(2);
                    }
                }
            });

            BaseDialogFragment.DialogBuilder builder = new DialogBuilder(getContext())
                    .setTitle(R.string.kl);
            // The custom view is set directly on the builder field before create builds the dialog
            // with the title.
            builder.customView = customView;
            return builder.create();
        }
    }
}
