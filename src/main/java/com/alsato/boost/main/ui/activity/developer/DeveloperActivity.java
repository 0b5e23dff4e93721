/*
 * Builds a developer screen of four ThinkList sections (info, debug, optimize and a list of
 * feature pages), each filled with ThinkItems that carry integer ids. Text items report clicks
 * through mItemClickListener to handleItemClick, and toggles report through mToggleClickListener;
 * both dispatch on the item id, so an id used in a builder must match the case label that handles
 * it. Most actions write a preference store, then rebuild the affected list, open a feature's
 * developer activity, or end the process. Three nested dialog fragments edit the install time, the
 * user random number and the fake region, and call back into the activity's list builders. The
 * mUsageSettingPending flag links the usage-permission request to later onResume and onDestroy
 * calls.
 */
package com.alsato.boost.main.ui.activity.developer;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Process;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.crashlytics.android.Crashlytics;
import com.alsato.boost.ads.ui.activity.AdsDeveloperActivity;
import com.alsato.boost.antivirus.ui.activity.AntivirusDeveloperActivity;
import com.alsato.boost.appdiary.report.AppDiaryManager;
import com.alsato.boost.appdiary.ui.activity.AppDiaryDeveloperActivity;
import com.alsato.boost.applock.ui.activity.AppLockDeveloperActivity;
import com.alsato.boost.autoboost.ui.activity.AutoBoostDeveloperActivity;
import com.alsato.boost.batterysaver.ui.activity.HibernateDeveloperActivity;
import com.alsato.boost.common.AppPrefs;
import com.alsato.boost.common.PermissionHelper;
import com.alsato.boost.common.glide.AlsaToGlideModule;
import com.alsato.boost.common.config.CountryCodeProvider;
import com.alsato.boost.common.ui.activity.BaseActivity;
import com.alsato.boost.common.ui.activity.BindNotificationDialogActivity;
import com.alsato.boost.cpucooler.CpuCoolerPrefs;
import com.alsato.boost.junkclean.ui.activity.JunkCleanDeveloperActivity;
import com.alsato.boost.notificationclean.a.NotificationPrefs;
import com.alsato.boost.phoneboost.BoostPreferences;
import com.alsato.boost.prime.R;
import com.alsato.boost.similarphoto.ui.activity.SimilarPhotoDeveloperActivity;
import com.alsato.boost.whatsappcleaner.ui.activity.WhatsAppCleanerDeveloperActivity;
import com.rengwuxian.materialedittext.MaterialEditText;
import com.welvelix.common.TaskRunner;
import com.welvelix.common.ThinkLog;
import com.welvelix.common.config.RemoteConfigBase;
import com.welvelix.common.config.RemoteConfigManager;
import com.welvelix.common.config.RemoteConfigTestFlags;
import com.welvelix.common.push.PushManager;
import com.welvelix.common.ui.dialog.BaseDialogFragment;
import com.welvelix.common.util.FileSizeUtils;
import com.welvelix.common.ui.thinklist.ClickableThinkItem;
import com.welvelix.common.ui.thinklist.ThinkList;
import com.welvelix.common.ui.thinklist.ThinkItem;
import com.welvelix.common.ui.thinklist.ThinkItemAdapter;
import com.welvelix.common.ui.thinklist.TextInfoExItem;
import com.welvelix.common.ui.thinklist.TextThinkItem;
import com.welvelix.common.ui.thinklist.ToggleThinkItem;
import com.welvelix.common.ui.view.TitleBar;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Hosts the developer lists. Each build method replaces its list's adapter wholesale, so
 * rebuilding a list is how any changed value gets shown.
 */
public class DeveloperActivity extends BaseActivity {
    /**
     * Item ids. Some ids appear only as literals (101, 103, 104, 106, 107, 201 to 203, 304 to 312)
     * in both the builders and the switch statements. Within one switch the values must differ, or
     * the duplicate case label fails to compile.
     */
    private static final int ID_INSTALL_TIME = 1;
    private static final int ID_USER_RANDOM_NUMBER = 2;
    private static final int ID_MISC_INFO = 6;
    private static final int ID_REMOTE_CONFIG_SAMPLE_VERSION = 7;
    private static final int ID_REMOTE_CONFIG_TEST = 8;
    private static final int ID_REMOTE_CONFIG_FORCE_REFRESH = 9;

    private static final int ID_USE_FAKE_REGION = 102;
    private static final int ID_TEST_PUSH_SERVER = 108;

    private static final int ID_RESET_ENABLE_FEATURES_PAGE = 205;
    private static final int ID_RESET_AS_SAVED_SPACE_SUM = 206;
    private static final int ID_ENABLE_NC_DEBUG = 207;
    private static final int ID_ALWAYS_ADD_SHORTCUT = 208;

    private static final int ID_APP_LOCK = 301;
    private static final int ID_SIMILAR_PHOTO = 303;

    private static final int ID_MAKE_A_CRASH = 105;


    /**
     * One listener is shared by all four lists. The method reference passes the clicked view, its
     * position and the item id, and only the id decides the action.
     */
    private ClickableThinkItem.OnThinkItemClickListener mItemClickListener = this::handleItemClick;

    /**
     * Dispatches a clicked item by its id. There is no default branch, so an id with no case
     * leaves the switch without doing anything.
     */
    private void handleItemClick(View itemView, int position, int thinkItemId) {
        switch (thinkItemId) {
            case ID_INSTALL_TIME: {
                // The tag names the fragment in the support fragment manager. The dialog's choice
                // rebuilds the info list through the hosting activity.
                InstallTimeDialog.newInstance().show(getSupportFragmentManager(), "InstallTimeDialogFragment");
            }
            break;
            case ID_USER_RANDOM_NUMBER: {
                // The stored number is passed in so the picker opens on the current value instead
                // of zero.
                int currentNumber = AppPrefs.getUserRandomNumber(this);
                UserRandomNumberDialog.newInstance(currentNumber).show(getSupportFragmentManager(), "UserRandomNumberDialogFragment");
            }
            break;
            case ID_MISC_INFO: {
                startActivity(new Intent(this, MiscInfoDebugActivity.class));
            }
            break;
            case ID_REMOTE_CONFIG_SAMPLE_VERSION: {
                // A refresh is requested only when the config reports ready; otherwise the skip is
                // logged. The toast and the delayed rebuild run in both branches.
                RemoteConfigBase remoteConfig = RemoteConfigManager.getInstance();
                if (!remoteConfig.isReady()) {
                    RemoteConfigBase.LOG.d("Not ready. Skip refreshFromServer");
                } else {
                    remoteConfig.controller.refresh();
                }
                Toast.makeText(this, "Refreshing Firebase Remote Config...", Toast.LENGTH_SHORT).show();
                // The Handler is created on the click's thread. After 2000 ms, refreshInfoList
                // rebuilds the info list so the version id row is read again, and it returns early
                // if the activity was destroyed in the meantime.
                new Handler().postDelayed(this::refreshInfoList, 2000);
            }

            break;
            case 103: {
                //clear glide
                AlsaToGlideModule.ClearDiskCacheTask ir = new AlsaToGlideModule.ClearDiskCacheTask(this);
                // The cache-clearing task is handed to TaskRunner with an empty argument array.
                // The toast below is shown right after the hand-off, not after the task reports
                // back.
                TaskRunner.execute(ir, new Void[0]);
                Toast.makeText(this, "Cleared!", Toast.LENGTH_SHORT).show();
            }
            break;
            case 106: {
                // The flag is set before the permission request so that onResume, on return from
                // the system screen, shows the permission guide.
                mUsageSettingPending = true;
                PermissionHelper.requestUsagePermission(this);
            }
            break;
            case 107: {
                BindNotificationDialogActivity.start(this);
            }
            break;

            case ID_APP_LOCK:{
                startActivity(new Intent(this, AppLockDeveloperActivity.class));
            }
            break;
            case ID_SIMILAR_PHOTO: {
                startActivity(new Intent(this, SimilarPhotoDeveloperActivity.class));
            }
            break;

            case ID_MAKE_A_CRASH: {
                // Crashlytics' crash call throws a runtime exception, so the break after it is not
                // reached.
                Crashlytics.getInstance().crash();
            }
            break;
            case 201: {
                // Zeroes the last boost time and memory and the last cool-down temperature and
                // time. No list is rebuilt, because none of the rows shows these values.
                BoostPreferences.setLastBoostTime(this, 0L);
                BoostPreferences.setLastBoostMemory(this, 0L);
                CpuCoolerPrefs.setLastCoolDownTemperature(this, 0.0F);
                CpuCoolerPrefs.setLastCoolDownTime(this, 0L);
            }
            break;
            case ID_RESET_ENABLE_FEATURES_PAGE: {
                // Both prompt flags are reset through the application context, so the writes don't
                // depend on this activity's lifetime.
                AppPrefs.setShownEnablePromptForAutoBoost(getApplicationContext(), false);
                AppPrefs.clearShownEnablePromptForChargeMonitor(getApplicationContext());
                Toast.makeText(getApplicationContext(), "Cleared!", Toast.LENGTH_SHORT).show();
            }
            break;
            case ID_RESET_AS_SAVED_SPACE_SUM: {
                AppPrefs.resetSavedSpaceSum(this);
                // Rebuilds the optimize list so the "Clear Cleaned Size Sum" row shows the reset
                // sum, formatted by FileSizeUtils.
                buildOptimizeList();
            }
            break;
            case ID_ENABLE_NC_DEBUG: {
                // Flips the stored flag: false becomes true and true becomes false. The optimize
                // list is rebuilt 500 ms later, and its row shows the new value as "true" or
                // "false".
                NotificationPrefs.setNcDebugEnabled(this, !NotificationPrefs.isNcDebugEnabled(this));
                Handler handler = new Handler();
                handler.postDelayed(this::refreshOptimizeList, 500);
            }
            break;
            case 305: {
                startActivity(new Intent(this, HibernateDeveloperActivity.class));
            }
            break;
            case 306: {
                startActivity(new Intent(this, JunkCleanDeveloperActivity.class));
            }
            break;
            case 307: {
                startActivity(new Intent(this, AutoBoostDeveloperActivity.class));
            }
            break;
            case 308: {
                startActivity(new Intent(this, AppDiaryDeveloperActivity.class));
            }
            break;
            case 309: {
                startActivity(new Intent(this, AdsDeveloperActivity.class));
            }
            break;
            case 310: {
                startActivity(new Intent(this, LicenseDeveloperActivity.class));
            }
            break;
            case 311: {
                startActivity(new Intent(this, AntivirusDeveloperActivity.class));
            }
            break;
            case 312: {
                startActivity(new Intent(this, WhatsAppCleanerDeveloperActivity.class));
            }
            break;
        }
    }

    /**
     * Lets the tester pick a user random number from 0 to 99. On confirm it stores the number and
     * ends the app's process.
     */
    public static final class UserRandomNumberDialog extends BaseDialogFragment {
        /**
         * The number travels in the fragment arguments under "currentNumber", the same key
         * createDialog reads. Arguments are kept when the system recreates the fragment.
         */
        public static UserRandomNumberDialog newInstance(int currentNumber) {
            UserRandomNumberDialog dialog = new UserRandomNumberDialog();

            Bundle bundle = new Bundle();
            bundle.putInt("currentNumber", currentNumber);
            dialog.setArguments(bundle);
            return dialog;
        }

        @Override
        public final Dialog createDialog() {
            Context context = getActivity();
            Bundle args = getArguments();
            // With no host activity or no arguments, an empty dialog is returned and no picker is
            // built.
            if (context == null || args == null) {
                return createEmptyDialog();
            }

            FrameLayout frameLayout = new FrameLayout(getActivity());

            NumberPicker picker = new NumberPicker(getActivity());
            // The range is 0 to 99 with wrapping off. A stored value outside that range is shown
            // at the nearest bound, because NumberPicker clamps setValue when wrapping is
            // disabled.
            picker.setMaxValue(99);
            picker.setMinValue(0);
            picker.setWrapSelectorWheel(false);
            int currentNumber = args.getInt("currentNumber");
            picker.setValue(currentNumber);

            final FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            // The picker is centred horizontally inside the FrameLayout that becomes the dialog's
            // custom view.
            params.gravity = Gravity.CENTER_HORIZONTAL;
            picker.setLayoutParams(params);
            frameLayout.addView(picker);

            BaseDialogFragment.DialogBuilder builder = new BaseDialogFragment.DialogBuilder(getActivity());
            builder.title = "User Random Number";
            builder.customView = frameLayout;
            // The neutral button has a null listener, so it only closes the dialog. Only the
            // positive button stores a value.
            return builder.setNeutralButton(R.string.cg, null)
                    .setPositiveButton(R.string.wb,
                            (dialog, which) -> onNumberConfirmed(picker, dialog, which))
                    .create();
        }

        /**
         * Reads the picker's value at confirm time, not at creation, so the last scrolled number
         * (for example 42) is what gets saved.
         */
        private void onNumberConfirmed(NumberPicker picker, DialogInterface dialog, int which) {
            final int selectedNumber = picker.getValue();
            AppPrefs.setUserRandomNumber(getContext(), selectedNumber);
            // Ends the app's process right after saving, so nothing runs after this line and the
            // dialog is not dismissed by code.
            Process.killProcess(Process.myPid());
        }
    }

    /**
     * Offers two ways to overwrite the stored install time, then rebuilds the host's info list so
     * the "Install Time" row shows the new value.
     */
    public static final class InstallTimeDialog extends BaseDialogFragment {
        public static InstallTimeDialog newInstance() {
            return new InstallTimeDialog();
        }

        @Override
        public final Dialog createDialog() {
            List<BaseDialogFragment.ListItem> items = new ArrayList<>();
            // The ListItem ids 0 and 1 equal their positions, so onChoiceSelected gets the same
            // answer whether `which` holds the id or the position.
            items.add(new BaseDialogFragment.ListItem(0, "Reset to Show Ads"));
            items.add(new BaseDialogFragment.ListItem(1, "Set to Current"));
            BaseDialogFragment.DialogBuilder builder = new BaseDialogFragment.DialogBuilder(getActivity());
            builder.title = "Change Install Time";
            return builder.setItems(items, (dialog, which) -> onChoiceSelected(dialog, which))
                    .create();
        }

        private void onChoiceSelected(DialogInterface dialog, int which) {
            if (which == 0) {
                // Writes a fixed epoch-millisecond constant instead of the current time.
                long timeLong = 946684800000L;
                AppPrefs.setInstallTime(getActivity(), timeLong);
                // The cast requires the host to be DeveloperActivity. The null check covers a
                // dialog that has lost its activity before the click arrives.
                if (getActivity() != null) {
                    ((DeveloperActivity) getActivity()).buildInfoList();
                }
            } else if (which == 1) {
                // Writes the current epoch milliseconds, so the row then shows roughly the moment
                // of the click in the device's time zone.
                long time = System.currentTimeMillis();
                AppPrefs.setInstallTime(getActivity(), time);
                if (getActivity() != null) {
                    ((DeveloperActivity) getActivity()).buildInfoList();
                }
            }
        }
    }

    /**
     * Collects a country code and stores it as the fake region. Its positive button is rewired so
     * that empty input keeps the dialog open.
     */
    public static final class FakeRegionDialog extends BaseDialogFragment<DeveloperActivity> {
        private MaterialEditText mCountryCodeEdit;

        public static FakeRegionDialog newInstance() {
            return new FakeRegionDialog();
        }

        /**
         * DialogFragment shows its dialog before onStart, so getButton returns the real button
         * here. Setting a new click listener replaces the one the builder installed, which would
         * otherwise dismiss the dialog on every click.
         */
        @Override
        public final void onStart() {
            super.onStart();

            AlertDialog dialog = (AlertDialog) getDialog();
            Button positiveButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
            positiveButton.setOnClickListener(this::onSaveClicked);
        }

        /**
         * Empty input shakes the field and leaves the dialog open. Otherwise the code is trimmed
         * and upper-cased (" us " becomes "US"), saved, the debug list is rebuilt, the dialog is
         * dismissed, and the process ends.
         */
        private void onSaveClicked(View view) {
            DeveloperActivity activity = (DeveloperActivity) getActivity();

            String countryCode = mCountryCodeEdit.getText().toString();
            if (TextUtils.isEmpty(countryCode)) {
                Animation shake = AnimationUtils.loadAnimation(activity, R.anim.ag);
                mCountryCodeEdit.startAnimation(shake);
            } else {
                // Locale-default upper-casing is used, so the saved text follows the device
                // locale's case rules.
                AppPrefs.setFakeRegion(activity, countryCode.trim().toUpperCase());

                // The activity is rebuilt before the process ends, and getActivity is assumed
                // non-null while the dialog is showing.
                activity.buildDebugList();

                dismiss();

                // Kill the current process
                Process.killProcess(Process.myPid());
            }
        }

        @Override
        public final Dialog createDialog() {
            if (getContext() == null) {
                return createEmptyDialog();
            }

            // The field is created here and kept in a member, because onSaveClicked, which runs
            // after onStart, reads its text.
            mCountryCodeEdit = new MaterialEditText(getContext());
            mCountryCodeEdit.setMetTextColor(ContextCompat.getColor(getContext(), R.color.in));
            mCountryCodeEdit.setFloatingLabel(MaterialEditText.FLOATING_LABEL_HIGHLIGHT);
            mCountryCodeEdit.setHint("Country Code");
            // The hint "Country Code" is still set on the line above, and clearing the floating
            // label text leaves that hint as the only visible label.
            mCountryCodeEdit.setFloatingLabelText(null);
            mCountryCodeEdit.setSingleLine(true);

            LinearLayout.LayoutParams mcrParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Left and right margins come from dimension kc, and top and bottom margins from kd.
            mcrParams.setMargins(
                    requireContext().getResources()
                            .getDimensionPixelSize(R.dimen.kc),
                    requireContext().getResources()
                            .getDimensionPixelSize(R.dimen.kd),
                    requireContext().getResources()
                            .getDimensionPixelSize(R.dimen.kc),
                    requireContext().getResources()
                            .getDimensionPixelSize(R.dimen.kd));
            mCountryCodeEdit.setLayoutParams(mcrParams);

            BaseDialogFragment.DialogBuilder builder = new BaseDialogFragment.DialogBuilder(getActivity());
            builder.title = "Fake Region";
            builder.customView = mCountryCodeEdit;
            // This listener is a placeholder. onStart replaces the positive button's click
            // handling with onSaveClicked once the dialog is shown.
            return builder.setPositiveButton(R.string.tx, (dialog, which) -> onEmptyConfirm(dialog, which))
                    .create();
        }

        /**
         * Intentionally empty; it only gives the builder a non-null positive listener.
         */
        private static void onEmptyConfirm(DialogInterface dialog, int which) {
        }
    }

    /**
     * Decides whether a toggle may switch and applies a setting once it has switched. Both
     * callbacks dispatch on the item id.
     */
    private ToggleThinkItem.OnToggleButtonClickListener mToggleClickListener = new ToggleThinkItem.OnToggleButtonClickListener() {
        @Override
        public boolean onToggleButtonClicked(int thinkItemId, boolean isOn) {
            // Only switching the fake-region item on (isOn is the state before the click) is
            // intercepted. The dialog collects a country code and false is returned; every other
            // click returns true.
            if (thinkItemId == ID_USE_FAKE_REGION && !isOn) {
                // The fake region turns on only through FakeRegionDialog. Its save path rebuilds
                // the debug list, and the toggle's state then comes from the stored region.
                FakeRegionDialog.newInstance().show(getSupportFragmentManager(), "UseFakeRegionDialogFragment");
                return false;
            }

            return true;
        }

        // Writes isOn into the setting that the item id stands for. There is no default branch, so
        // unlisted ids are ignored.
        @Override
        public void onToggleButtonSwitched(int thinkItemId, boolean isOn) {
            switch (thinkItemId) {
                case ID_REMOTE_CONFIG_TEST: {
                    // The process ends immediately after the flag is stored, so no list is rebuilt
                    // for this toggle.
                    RemoteConfigTestFlags.setTestEnabled(DeveloperActivity.this, isOn);
                    Process.killProcess(Process.myPid());
                }
                break;
                case ID_REMOTE_CONFIG_FORCE_REFRESH: {
                    // As with the test toggle, the force-refresh flag is saved first and then the
                    // process ends.
                    RemoteConfigTestFlags.setForceRefreshEnabled(DeveloperActivity.this, isOn);
                    Process.killProcess(Process.myPid());
                }
                break;
                case ID_USE_FAKE_REGION: {
                    // Only switching off is handled here: the fake region is cleared with null,
                    // and the debug list is rebuilt so the toggle and the country-code comment
                    // reflect that. Switching on goes through the dialog.
                    if (!isOn) {
                        AppPrefs.setFakeRegion(DeveloperActivity.this, null);
                        buildDebugList();
                    }
                }
                break;
                case ID_TEST_PUSH_SERVER: {
                    // The same isOn value drives both the stored debug-mode flag and the
                    // subscription to the "test" push topic, keeping the two in step.
                    AppPrefs.setDebugModeOn(DeveloperActivity.this, isOn);
                    if (isOn) {
                        PushManager.getInstance(DeveloperActivity.this).subscribeToTopic("test");
                    } else {
                        PushManager.getInstance(DeveloperActivity.this).unsubscribeFromTopic("test");
                    }
                }
                break;
                case 104: {
                    // Only the preference is written. Nothing here restarts or reconnects to apply
                    // the change.
                    AppPrefs.setUseStagingServer(DeveloperActivity.this, isOn);
                }
                break;
                case ID_ALWAYS_ADD_SHORTCUT: {
                    AppPrefs.setAlwaysAddShortcutEnabled(DeveloperActivity.this, isOn);
                }
                break;
                case 202: {
                    AppPrefs.setAlwaysOptimizeEnabled(DeveloperActivity.this, isOn);
                }
                break;
                case 101: {
                    // Verbose logging is switched on with the preference, and turning the
                    // preference off restores ThinkLog's previous level.
                    AppPrefs.setDebugEnabled(DeveloperActivity.this, isOn);
                    if (isOn) {
                        ThinkLog.enableVerbose();
                    } else {
                        ThinkLog.restoreLevel();
                    }
                }
                break;
            }
        }
    };

    /**
     * Set only by item 106. Once it is true, every later onResume and onDestroy shows the
     * permission guide.
     */
    private boolean mUsageSettingPending = false;

    /**
     * Runs from a 2-second delayed post, so the activity may already be destroyed. In that case it
     * returns without touching views.
     */
    private void refreshInfoList() {
        if (isDestroyed()) {
            return;
        }

        buildInfoList();
    }

    /**
     * Runs from a 500 ms delayed post and has no destroyed check, unlike refreshInfoList.
     */
    private void refreshOptimizeList() {
        buildOptimizeList();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.bc);

        TitleBar titleBar = findViewById(R.id.w7);

        TitleBar.TitleMode mode = TitleBar.TitleMode.View;
        // The back button finishes the activity through onBackClicked.
        titleBar.getConfigure()
                .setTitle(mode, "Developer")
                .setBackButtonClickListener(this::onBackClicked)
                .apply();

        buildInfoList();
        buildDebugList();
        buildOptimizeList();
        // Feature-page items all share mItemClickListener. Their ids (301 to 312) select which
        // developer activity handleItemClick starts.
        List<ThinkItem> mThinkItems = new ArrayList<>();
        TextThinkItem antivirus = new TextThinkItem(this, 311, "Antivirus");
        antivirus.setThinkItemClickListener(mItemClickListener);
        mThinkItems.add(antivirus);

        TextThinkItem waCleaner = new TextThinkItem(this, 312, "WhatsApp");
        waCleaner.setThinkItemClickListener(mItemClickListener);
        mThinkItems.add(waCleaner);

        TextThinkItem appLock = new TextThinkItem(this, ID_APP_LOCK, "App Lock");
        appLock.setThinkItemClickListener(mItemClickListener);
        mThinkItems.add(appLock);

        TextThinkItem similarPhoto = new TextThinkItem(this, ID_SIMILAR_PHOTO, "Similar Photos");
        similarPhoto.setThinkItemClickListener(mItemClickListener);
        mThinkItems.add(similarPhoto);

        TextThinkItem chargeMonitor = new TextThinkItem(this, 304, "Charge Monitor");
        chargeMonitor.setThinkItemClickListener(mItemClickListener);
        mThinkItems.add(chargeMonitor);

        TextThinkItem hibernateApps = new TextThinkItem(this, 305, "Hibernate Apps");
        hibernateApps.setThinkItemClickListener(mItemClickListener);
        mThinkItems.add(hibernateApps);

        TextThinkItem junkClean = new TextThinkItem(this, 306, "Junk Clean");
        junkClean.setThinkItemClickListener(mItemClickListener);
        mThinkItems.add(junkClean);

        TextThinkItem autoBoost = new TextThinkItem(this, 307, "Auto Boost");
        autoBoost.setThinkItemClickListener(mItemClickListener);
        mThinkItems.add(autoBoost);

        // The App Diary row is added only when usage stats are supported, so its id 308 is not
        // reachable otherwise.
        if (AppDiaryManager.isUsageStatsSupported()) {
            TextThinkItem battery = new TextThinkItem(this, 308, "App Diary");
            battery.setThinkItemClickListener(mItemClickListener);
            mThinkItems.add(battery);
        }

        TextThinkItem ads = new TextThinkItem(this, 309, "Ads");
        ads.setThinkItemClickListener(mItemClickListener);
        mThinkItems.add(ads);

        // This list is built once here and is not rebuilt by any other method.
        ThinkItemAdapter thinkItemAdapter = new ThinkItemAdapter(mThinkItems);

        ThinkList thinkList = findViewById(R.id.wr);
        thinkList.setAdapter(thinkItemAdapter);
    }

    private void onBackClicked(View v) {
        finish();
    }

    @Override
    public void onResume() {
        super.onResume();

        // After returning from the usage-access screen requested by item 106, the guide is shown
        // on each resume.
        if (mUsageSettingPending) {
            PermissionHelper.showPermissionGuide(this);
        }
    }

    @Override
    public void onDestroy() {
        // The guide is also shown while the activity is being destroyed, before super.onDestroy
        // runs.
        if (mUsageSettingPending) {
            PermissionHelper.showPermissionGuide(this);
        }

        super.onDestroy();
    }

    /**
     * Reads the current preference and remote-config values and replaces the info list's adapter.
     * It is called again after any dialog or refresh that changes these values.
     */
    private void buildInfoList() {
        List<ThinkItem> thinkItems = new ArrayList<>();

        TextInfoExItem buildTimeTextItem = new TextInfoExItem(this, "Build Time", getBuildTime());
        thinkItems.add(buildTimeTextItem);

        // Locale.US keeps the digits and separators fixed regardless of device language. The time
        // zone is the device default.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        long installTimeLong = AppPrefs.getInstallTime(this);
        Date date = new Date(installTimeLong);
        TextThinkItem installTimeItem = new TextThinkItem(this, ID_INSTALL_TIME, "Install Time");
        installTimeItem.setValue(sdf.format(date));
        installTimeItem.setThinkItemClickListener(mItemClickListener);
        thinkItems.add(installTimeItem);

        TextThinkItem userRandomNumberItem = new TextThinkItem(this, ID_USER_RANDOM_NUMBER, "User Random Number");
        // Shows the same stored number that UserRandomNumberDialog opens on and overwrites.
        userRandomNumberItem.setValue(String.valueOf(AppPrefs.getUserRandomNumber(this)));
        userRandomNumberItem.setThinkItemClickListener(mItemClickListener);
        thinkItems.add(userRandomNumberItem);

        TextThinkItem miscInfo = new TextThinkItem(this, ID_MISC_INFO, "Misc Infos");
        miscInfo.setThinkItemClickListener(mItemClickListener);
        thinkItems.add(miscInfo);

        // The returned instance is discarded here. The version id below calls getInstance again.
        RemoteConfigManager.getInstance();
        boolean testEnabled = RemoteConfigManager.isTestEnabled(this);
        ToggleThinkItem remoteConfigTestToggle
                = new ToggleThinkItem(this, ID_REMOTE_CONFIG_TEST, "Enable Remote Config Test", testEnabled);
        remoteConfigTestToggle.setToggleButtonClickListener(mToggleClickListener);
        thinkItems.add(remoteConfigTestToggle);

        TextThinkItem remoteConfigSampleVersionIdItem = new TextThinkItem(this, ID_REMOTE_CONFIG_SAMPLE_VERSION, "Remote Config Version ID");
        // The version id is read when the list is built. The refresh click rebuilds the list 2
        // seconds later to pick up a new value.
        remoteConfigSampleVersionIdItem.setValue(String.valueOf(RemoteConfigManager.getInstance().getVersionId()));
        remoteConfigSampleVersionIdItem.setThinkItemClickListener(mItemClickListener);
        thinkItems.add(remoteConfigSampleVersionIdItem);

        boolean forceRefreshEnabled = RemoteConfigTestFlags.isForceRefreshEnabled(this);
        ToggleThinkItem forceRefreshTestToggle = new ToggleThinkItem(this,
                ID_REMOTE_CONFIG_FORCE_REFRESH, "Remote Config Force Refresh", forceRefreshEnabled);
        forceRefreshTestToggle.setToggleButtonClickListener(mToggleClickListener);
        thinkItems.add(forceRefreshTestToggle);

        ThinkItemAdapter adapter = new ThinkItemAdapter(thinkItems);
        ThinkList infoThinkList = findViewById(R.id.ws);
        infoThinkList.setAdapter(adapter);
    }

    /**
     * Formats a fixed epoch-millisecond constant with the same pattern and locale as the
     * install-time row.
     */
    private static String getBuildTime() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(1594266513266L));
    }

    /**
     * Rebuilds the debug list from stored preferences. It runs from onCreate, from the fake-region
     * dialog and from switching the fake region off.
     */
    private void buildDebugList() {
        List<ThinkItem> thinkItems = new ArrayList<>();

        ToggleThinkItem debugLogToggle = new ToggleThinkItem(this, 101, "Enable Debug Log", AppPrefs.isDebugEnabled(this));
        debugLogToggle.setToggleButtonClickListener(mToggleClickListener);
        thinkItems.add(debugLogToggle);

        ToggleThinkItem fakeRegion = new ToggleThinkItem(this, ID_USE_FAKE_REGION,
                "Use Fake Region", !TextUtils.isEmpty(AppPrefs.getFakeRegion(this)));
        // The comment shows CountryCodeProvider's result, not the stored fake region, so after
        // rebuilding it reflects whatever that provider returns.
        fakeRegion.setComment(CountryCodeProvider.getCountryCode(this));
        fakeRegion.setToggleButtonClickListener(mToggleClickListener);
        thinkItems.add(fakeRegion);

        ToggleThinkItem testPushServerToggle = new ToggleThinkItem(this, ID_TEST_PUSH_SERVER,
                "Enable TEST PUSH CHANNEL", AppPrefs.isDebugModeOn(this));
        testPushServerToggle.setToggleButtonClickListener(mToggleClickListener);
        thinkItems.add(testPushServerToggle);

        TextThinkItem licenseItem = new TextThinkItem(this, 310, "License");
        licenseItem.setThinkItemClickListener(mItemClickListener);
        thinkItems.add(licenseItem);

        TextThinkItem clearGlideCache = new TextThinkItem(this, 103, "Clear Glide Cache");
        clearGlideCache.setThinkItemClickListener(mItemClickListener);
        thinkItems.add(clearGlideCache);

        ToggleThinkItem useStagingServerToggle = new ToggleThinkItem(this,
                104, "Use Staging Server", AppPrefs.isUseStagingServer(this));
        useStagingServerToggle.setToggleButtonClickListener(mToggleClickListener);
        thinkItems.add(useStagingServerToggle);

        TextThinkItem makeACrash = new TextThinkItem(this, ID_MAKE_A_CRASH, "Make a Crash");
        makeACrash.setThinkItemClickListener(mItemClickListener);
        thinkItems.add(makeACrash);

        // The usage-settings row appears only on API 23 (M) and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            TextThinkItem usageSettingItem = new TextThinkItem(this, 106, "Open System Usage Setting");
            usageSettingItem.setThinkItemClickListener(mItemClickListener);
            thinkItems.add(usageSettingItem);
        }

        TextThinkItem showNcPromotion = new TextThinkItem(this, 107, "Open Notification Access Setting");
        showNcPromotion.setThinkItemClickListener(mItemClickListener);
        thinkItems.add(showNcPromotion);

        ThinkItemAdapter adapter = new ThinkItemAdapter(thinkItems);
        ThinkList infoThinkList = findViewById(R.id.wp);
        infoThinkList.setAdapter(adapter);
    }

    /**
     * Rebuilds the optimize list. It runs from onCreate, after resetting the saved-space sum, and
     * 500 ms after flipping NC debug.
     */
    private void buildOptimizeList() {
        List<ThinkItem> thinkItems = new ArrayList<>();

        TextThinkItem resetDailyOptimizeItem = new TextThinkItem(this, 201, "Reset Optimize Record");
        resetDailyOptimizeItem.setThinkItemClickListener(mItemClickListener);
        thinkItems.add(resetDailyOptimizeItem);

        ToggleThinkItem keepOpenOptimizeToggle = new ToggleThinkItem(this,
                202, "Always Do Optimize", AppPrefs.isAlwaysOptimizeEnabled(this));
        keepOpenOptimizeToggle.setToggleButtonClickListener(mToggleClickListener);
        thinkItems.add(keepOpenOptimizeToggle);

        TextThinkItem appWallItem = new TextThinkItem(this, 203, "View Promotion AppWall");
        appWallItem.setThinkItemClickListener(mItemClickListener);
        thinkItems.add(appWallItem);

        TextThinkItem resetHomeConfettiItem = new TextThinkItem(this, ID_RESET_ENABLE_FEATURES_PAGE, "Reset Enable Features Page");
        resetHomeConfettiItem.setThinkItemClickListener(mItemClickListener);
        thinkItems.add(resetHomeConfettiItem);

        TextThinkItem clearAsSavedSpaceSum = new TextThinkItem(this, ID_RESET_AS_SAVED_SPACE_SUM, "Clear Cleaned Size Sum");
        // The raw byte sum from AppPrefs is shown as a human-readable size by
        // FileSizeUtils.formatSize.
        clearAsSavedSpaceSum.setValue(FileSizeUtils.formatSize(AppPrefs.getSavedSpaceSum(this)));
        clearAsSavedSpaceSum.setThinkItemClickListener(mItemClickListener);
        thinkItems.add(clearAsSavedSpaceSum);

        TextThinkItem enableNcDebug = new TextThinkItem(this, ID_ENABLE_NC_DEBUG, "Enable NC Debug");
        // The flag is shown as the text "true" or "false". Clicking the row flips it, and the row
        // text changes only after the delayed rebuild.
        enableNcDebug.setValue(String.valueOf(NotificationPrefs.isNcDebugEnabled(this)));
        enableNcDebug.setThinkItemClickListener(mItemClickListener);
        thinkItems.add(enableNcDebug);

        ToggleThinkItem alwaysAddShortcutToggle = new ToggleThinkItem(this,
                ID_ALWAYS_ADD_SHORTCUT, "Always Add Shortcut", AppPrefs.isAlwaysAddShortcutEnabled(this));
        alwaysAddShortcutToggle.setToggleButtonClickListener(mToggleClickListener);
        thinkItems.add(alwaysAddShortcutToggle);

        ThinkItemAdapter adapter = new ThinkItemAdapter(thinkItems);
        ThinkList infoThinkList = findViewById(R.id.wm);
        infoThinkList.setAdapter(adapter);
    }
}
