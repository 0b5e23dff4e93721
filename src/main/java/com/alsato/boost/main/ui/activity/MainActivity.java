/*
 * Hosts the app's front page: a three-tab screen whose presenter decides which views to show, plus
 * nested dialog fragments for errors, the call-assistant offer, an uninstall offer and exit
 * reminders. On a fresh launch onCreate routes feature-jump intents, counts launches, and then may
 * open a sale page, a remove-ads suggestion, a notification-clean guide or app lock, each gated by
 * preferences and remote config. Push registration, ad consent, license checks and a runtime
 * permission helper are set up on every creation. The lifecycle methods pair their work: the
 * permission helper is registered in onCreate and unregistered in onDestroy, and the license
 * helper joins EventBus in onStart and leaves it in onStop. Back presses need a second press
 * within three seconds, and the first such double press in a process may show one exit reminder
 * for a feature unused in the last two days.
 */
package com.alsato.boost.main.ui.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alsato.boost.antivirus.protection.AntivirusPrefs;
import com.alsato.boost.antivirus.ui.activity.AntivirusMainActivity;
import com.alsato.boost.appdiary.config.DiaryPrefs;
import com.alsato.boost.appdiary.ui.activity.AppDiaryActivity;
import com.alsato.boost.applock.AppLockManager;
import com.alsato.boost.applock.config.LockConfig;
import com.alsato.boost.batterysaver.engine.BatterySaverSettings;
import com.alsato.boost.batterysaver.ui.activity.BatterySaverLandingActivity;
import com.alsato.boost.callassistant.business.CallAssistantManager;
import com.alsato.boost.callassistant.business.CallAssistantPrefs;
import com.alsato.boost.callassistant.ui.activity.CallAssistantMainActivity;
import com.alsato.boost.clipboardmanager.ui.activity.ClipboardManagerActivity;
import com.alsato.boost.common.AppPrefs;
import com.alsato.boost.common.EventLogger;
import com.alsato.boost.common.LicenseController;
import com.alsato.boost.common.PermissionHelper;
import com.alsato.boost.common.RemoteConfig;
import com.alsato.boost.common.ThemeColorManager;
import com.alsato.boost.common.config.CountryCodeProvider;
import com.alsato.boost.common.ui.activity.BaseActivity;
import com.alsato.boost.cpucooler.CpuCoolerPrefs;
import com.alsato.boost.cpucooler.ui.activity.CpuCoolerActivity;
import com.alsato.boost.gameboost.GameBoostPrefs;
import com.alsato.boost.gameboost.ui.activity.GameBoostMainActivity;
import com.alsato.boost.junkclean.JunkCleanSettings;
import com.alsato.boost.junkclean.ui.activity.ScanJunkActivity;
import com.alsato.boost.main.ui.advanced.AdvancedFragment;
import com.alsato.boost.main.ui.advanced.EntryFragment;
import com.alsato.boost.main.ui.advanced.MoreFragment;
import com.alsato.boost.main.ui.contract.ScanContract;
import com.alsato.boost.main.ui.presenter.MainPresenter;
import com.alsato.boost.networkanalysis.ui.activity.NetworkAnalysisMainActivity;
import com.alsato.boost.notificationclean.a.NotificationCleanManager;
import com.alsato.boost.notificationclean.a.NotificationPrefs;
import com.alsato.boost.notificationclean.ui.activity.NotificationCleanMainActivity;
import com.alsato.boost.phoneboost.ui.activity.CleanMemoryActivity;
import com.alsato.boost.phoneboost.ui.activity.ScanMemoryActivity;
import com.alsato.boost.prime.R;
import com.alsato.boost.shortcutboost.task.ShortcutHelper;
import com.alsato.boost.similarphoto.ui.activity.SimilarPhotoMainActivity;
import com.alsato.boost.toolbar.ui.activity.ToolbarSettingActivity;
import com.google.firebase.iid.FirebaseInstanceId;
import com.mopub.common.MoPub;
import com.mopub.common.privacy.ConsentDialogListener;
import com.mopub.common.privacy.PersonalInfoManager;
import com.mopub.mobileads.MoPubErrorCode;
import com.welvelix.common.ThinkLog;
import com.welvelix.common.ad.AdManager;
import com.welvelix.common.ad.presenter.AdPresenter;
import com.welvelix.common.ad.presenter.AdPresenter2;
import com.welvelix.common.ad.presenter.listener.NativeListenerAdapter;
import com.welvelix.common.analytics.AnalyticsManager;
import com.welvelix.common.appupdate.UpdateController;
import com.welvelix.common.config.RemoteConfigKey;
import com.welvelix.common.config.RemoteConfigManager;
import com.welvelix.common.push.PushManager;
import com.welvelix.common.runtimepermissionguide.request.RuntimePermissionHelper;
import com.welvelix.common.ui.activity.tabactivity.TabManager;
import com.welvelix.common.ui.dialog.BaseDialogFragment;
import com.welvelix.common.ui.presenter.manager.ProvidedBy;
import com.welvelix.common.util.AndroidUtils;
import com.welvelix.license.check.LicenseCheckerFactory;
import com.welvelix.license.billing.LicenseManager;
import com.welvelix.license.billing.PurchaseController;
import com.welvelix.license.ui.LicenseCheckActivityHelper;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

// Main activity, which is used for presenting the front page.

@ProvidedBy(MainPresenter.class)
public class MainActivity extends BaseActivity<ScanContract.Presenter> implements ScanContract.View {

    /**
     * Shared by the nested dialog fragments as well as the activity.
     */
    static final ThinkLog logger = ThinkLog.createLogger(MainActivity.class);

    /**
     * Used as the tag of the first tab in getTabDescriptor; the other two tags follow the same
     * pattern.
     */
    public static String entryTabTag = "Entry";
    public static String advancedTabTag = "Advanced";
    public static String moreTabTag = "More";

    /**
     * Static, so it lives for the whole process rather than one activity instance. It is only ever
     * set to false here, after an exit reminder is shown, so every later double back press in the
     * same process exits directly.
     */
    private static boolean firstTimeShowExitReminder = true;

    /**
     * Created and registered in onCreate and unregistered in onDestroy;
     * CallAssistantPermissionDialogFragment reads it from its host activity to check and request
     * permissions.
     */
    private RuntimePermissionHelper runtimePermissionPresenter;
    /**
     * Built in onCreate and registered with EventBus only between onStart and onStop; onStart also
     * reads its activity to look up the downgrade state.
     */
    private LicenseCheckActivityHelper licensePresenter;

    /**
     * Package-private so ExitReminderDialogFragment can replace it; onDestroy destroys it and sets
     * it to null.
     */
    AdPresenter2 adPresenter;

    /**
     * Holds SystemClock.elapsedRealtime() of the last back press that showed the exit toast;
     * starting at 0 makes the first press show the toast as long as the device has been up for
     * more than three seconds.
     */
    private long lastBackPressTime = 0;

    /**
     * Dialog with no title that offers to uninstall the package "com.alsato.boost".
     */
    public static final class UninstallOldAlsaToDialogFragment extends BaseDialogFragment {

        /**
         * Gives the fragment an empty argument bundle; the dialog reads no arguments.
         */
        public static UninstallOldAlsaToDialogFragment newInstance() {
            Bundle arg = new Bundle();
            UninstallOldAlsaToDialogFragment fragment = new UninstallOldAlsaToDialogFragment();
            fragment.setArguments(arg);
            return fragment;
        }

        @Override
        public Dialog createDialog() {
            DialogBuilder dialogBuilder = new DialogBuilder(getActivity());
            // Hides the title so the dialog shows only the message and one button.
            dialogBuilder.titleVisibility = View.GONE;
            dialogBuilder.messageResId = R.string.rv;
            return dialogBuilder
                    .setPositiveButton(R.string.a62, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // A "package:" URI with ACTION_DELETE asks the system to show its
                            // uninstall prompt for that package; the system, not this app,
                            // performs any removal.
                            Uri packageURI = Uri.fromParts("package", "com.alsato.boost", null);
                            Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageURI);
                            startActivity(uninstallIntent);
                        }
                    })
                    .create();
        }
    }

    /**
     * Shows an error code and then closes the whole app, whatever way the dialog goes away.
     */
    public static final class ErrorDialogFragment extends BaseDialogFragment<MainActivity> {
        public static ErrorDialogFragment newInstance(int code) {
            ErrorDialogFragment fragment = new ErrorDialogFragment();

            Bundle args = new Bundle();
            // The code is kept in the arguments so it survives fragment recreation and can be read
            // again by createDialog.
            args.putInt("code", code);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public void onStop() {
            // Any stop of this fragment ends the app, including a stop caused by the user leaving
            // the app while the dialog is up, not only a dismissal through the button.
            super.onStop();

            // close app
            Activity activity = getActivity();
            if (activity != null) {
                activity.finish();
            }
            // Kills the process right after finishing the host, so no further lifecycle work of
            // the activity is relied on.
            System.exit(0);
        }

        @Override
        public Dialog createDialog() {
            Bundle args = getArguments();
            // Falls back to -1 when the fragment has no arguments, so the message still formats
            // with a number.
            int code = -1;
            if (args != null) {
                code = args.getInt("code");
            }

            DialogBuilder dialogBuilder = new DialogBuilder(getActivity())
                    .setTitleIcon(R.drawable.o6)
                    .setTitle(R.string.ky);
            // The code is substituted into the formatted message string.
            dialogBuilder.message = getString(R.string.jx, code);
            return dialogBuilder
                    .setPositiveButton(R.string.tx, (DialogInterface.OnClickListener) null)
                    .create();
        }
    }

    /**
     * Offers the call assistant; its button either opens it or first asks for the permissions it
     * needs.
     */
    public static final class CallAssistantPermissionDialogFragment extends BaseDialogFragment<MainActivity> {
        public static CallAssistantPermissionDialogFragment newInstance() {
            return new CallAssistantPermissionDialogFragment();
        }

        @Override
        public Dialog createDialog() {
            View view = View.inflate(getContext(), R.layout.e6, null);
            // Records that the dialog was shown as soon as it is built, before the user taps
            // anything.
            AppPrefs.setShownCallAssistantDialog(getContext());
            Button btnCallScreen = view.findViewById(R.id.c_);
            // Lambdas forward to private methods so each handler can read the host activity at
            // click time.
            btnCallScreen.setOnClickListener(v -> onCallAssistantClick(v));
            ImageView ivClose = view.findViewById(R.id.je);
            ivClose.setOnClickListener(v -> onCloseClick(v));
            DialogBuilder dialogBuilder = new DialogBuilder(getActivity());
            dialogBuilder.titleVisibility = View.GONE;
            dialogBuilder.customView = view;
            return dialogBuilder.create();
        }

        /**
         * If every required permission is already granted the call assistant opens at once;
         * otherwise the shared permission helper requests them and onPermissionResult opens the
         * screen only when they are newly granted. The dialog is dismissed in both cases.
         */
        private void onCallAssistantClick(View button) {
            MainActivity activity = (MainActivity) getActivity();
            CallAssistantPrefs.isCallAssistantEnabled(activity);
            CallAssistantManager.getInstance(activity);
            String[] requiredPermissions = CallAssistantManager.getRequiredPermissions();
            RuntimePermissionHelper runtimePermissionHelper = activity.runtimePermissionPresenter;
            if (runtimePermissionHelper.checkPermissions(requiredPermissions)) {
                activity.startActivity(new Intent(activity, CallAssistantMainActivity.class));
            } else {
                // fromActivity must be set before requestPermissions so the request carries this
                // value.
                runtimePermissionHelper.fromActivity = R.string.a3c;
                // The callback runs on the host activity, which is why onPermissionResult lives
                // there and not in this fragment.
                runtimePermissionHelper.requestPermissions(requiredPermissions, (requestingPermissions, grantedPermissions, justGranted) -> activity.onPermissionResult(requestingPermissions, grantedPermissions, justGranted));
            }
            dismissInHost(getActivity());
        }

        /**
         * The close icon only dismisses; nothing is recorded beyond what createDialog already
         * stored.
         */
        private void onCloseClick(View button) {
            //关闭dialog
            dismissInHost(getActivity());
        }
    }

    /**
     * Exit reminder for one feature, picked by type: 1 battery saver, 2 CPU cooler, 3 junk clean,
     * 4 antivirus. The user must choose either trying the feature or exiting the app.
     */
    public static final class ExitReminderDialogFragment extends BaseDialogFragment<MainActivity> {

        public static ExitReminderDialogFragment newInstance(int reminderType) {
            ExitReminderDialogFragment fragment = new ExitReminderDialogFragment();
            Bundle args = new Bundle();
            args.putInt("exit_reminder_type", reminderType);
            // Not cancelable, so touching outside does not dismiss it; back presses are handled
            // separately in onDialogKey.
            fragment.setCancelable(false);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // Builds its own view in onCreateView instead of createDialog, so getDialog() is used
            // below to attach the key listener.
            final View view = View.inflate(getContext(), R.layout.dy, null);

            LinearLayout llAd = (LinearLayout) view.findViewById(R.id.mi);

            MainActivity activity = (MainActivity) getActivity();

            // Release the previous ad presenter
            AdPresenter2 presenter = activity.adPresenter;
            if (presenter != null) {
                presenter.destroy(activity);
            }

            llAd.setBackgroundColor(Color.WHITE);

            // Creates a native-or-banner presenter for the exit dialog placement; the result may
            // be null, in which case the ad area is left hidden and no ad loads.
            activity.adPresenter = AdManager.getInstance().createNativeAndBannerPresenter(activity, "NB_AppExitDialog");
            AdPresenter ampPresenter = activity.adPresenter;
            if (ampPresenter == null) {
                logger.debug("Create AdPresenter from AD_PRESENTER_APP_EXIT_DIALOG is null");
            } else {
                // The listener must be in place before loadAd below so the loaded callback is
                // delivered.
                ampPresenter.listener = new NativeListenerAdapter() {

                    @Override
                    public void onAdLoaded(String adType) {
                        // Ads can arrive after the activity started finishing; showing into it
                        // then is skipped.
                        if (activity.isFinishing()) {
                            return;
                        }

                        // Checked again because onDestroy sets adPresenter to null while a load
                        // may still be pending.
                        if (activity.adPresenter != null) {
                            llAd.setVisibility(View.VISIBLE);
                            // Native ads get a white backdrop; other types keep the background set
                            // earlier.
                            if ("Native".equals(adType)) {
                                llAd.setBackgroundColor(Color.WHITE);
                            }
                            activity.adPresenter.showAd(activity, llAd);
                        } else {
                            logger.detail("mAdPresenter is null");
                        }
                    }

                    @Override
                    public void onAdError() {
                        logger.debug("onAdError");
                    }
                };

                activity.adPresenter.loadAd(activity);
            }

            assert getDialog() != null;
            // Back presses inside the dialog play a shake-style animation and are consumed, so
            // back never closes the reminder.
            getDialog().setOnKeyListener((dialog, keyCode, event) -> onDialogKey(view, dialog, keyCode, event));

            assert getArguments() != null;
            final int reminderType = getArguments().getInt("exit_reminder_type");

            // Only types 1 to 4 set these; onBackPressed passes only those values.
            int iconResId = 0, messageResId = 0;
            String message = null;
            if (reminderType == 1) {
                AnalyticsManager.getInstance().sendEvent("show_exit_reminder_battery_saver", null);
                iconResId = R.drawable.kk;
                // Each type fills the same format string with that feature's name; the second text
                // line comes from a type-specific string.
                message = getString(R.string.kg, getString(R.string.a39));
                messageResId = R.string.iz;
            } else if (reminderType == 2) {
                AnalyticsManager.getInstance().sendEvent("show_exit_reminder_cpu_cooler", null);
                iconResId = R.drawable.kl;
                message = getString(R.string.kg, getString(R.string.a3i));
                messageResId = R.string.j0;
            } else if (reminderType == 3) {
                AnalyticsManager.getInstance().sendEvent("show_exit_reminder_junk_clean", null);
                iconResId = R.drawable.km;
                message = getString(R.string.kg, getString(R.string.a41));
                messageResId = R.string.j1;
            } else if (reminderType == 4) {
                AnalyticsManager.getInstance().sendEvent("show_exit_reminder_antivirus", null);
                iconResId = R.drawable.kj;
                message = getString(R.string.kg, getString(R.string.a33));
                messageResId = R.string.iy;
            }

            // Showing the reminder records its time and clears the time-care flag; onExitClick
            // sets the flag back to true.
            AppPrefs.setShouldCareTimeToShowExitReminder(getActivity(), false);
            AppPrefs.setLastTimeShowExitReminder(getActivity(), System.currentTimeMillis());

            ((ImageView) view.findViewById(R.id.kd)).setImageResource(iconResId);
            TextView btnExit = (TextView) view.findViewById(R.id.ci);
            TextView btnTry = (TextView) view.findViewById(R.id.d_);
            ((TextView) view.findViewById(R.id.a2j)).setText(message);
            ((TextView) view.findViewById(R.id.a2k)).setText(getString(messageResId));

            // The type is captured in the lambdas so the click handlers need not re-read the
            // arguments.
            btnTry.setOnClickListener(v -> onTryClick(reminderType, v));
            btnExit.setOnClickListener(v -> onExitClick(reminderType, v));

            return view;
        }

        private boolean onDialogKey(View dialogView, DialogInterface dialog, int keyCode, KeyEvent event) {
            // Returns true for back so the dialog ignores it; all other keys fall through to
            // default handling.
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.ag);
                dialogView.startAnimation(anim);
                return true;
            }
            return false;
        }

        /**
         * Dismisses the reminder and opens the chosen feature; the main activity stays open
         * underneath.
         */
        private void onTryClick(int reminderType, View button) {
            dismissInHost(getActivity());
            MainActivity activity = (MainActivity) getActivity();
            if (reminderType == 1) {
                AnalyticsManager.getInstance().sendEvent("click_exit_reminder_battery_saver_try", null);
                activity.startActivity(new Intent(activity,BatterySaverLandingActivity.class));
            } else if (reminderType == 2) {
                AnalyticsManager.getInstance().sendEvent("click_exit_reminder_cpu_cooler_try", null);
                activity.startActivity(new Intent(activity, CpuCoolerActivity.class));
            } else if (reminderType == 3) {
                AnalyticsManager.getInstance().sendEvent("click_exit_reminder_junk_clean_try", null);
                activity.startActivity(new Intent(activity, ScanJunkActivity.class));
            } else if (reminderType == 4) {
                AnalyticsManager.getInstance().sendEvent("click_exit_reminder_antivirus_try", null);
                activity.startActivity(new Intent(activity, AntivirusMainActivity.class));
            }
        }

        /**
         * Dismisses the reminder, turns the time-care flag back on and finishes the main activity.
         */
        private void onExitClick(int reminderType, View button) {
            dismissInHost(getActivity());

            MainActivity activity = (MainActivity) getActivity();

            if (reminderType == 1) {
                AnalyticsManager.getInstance().sendEvent("click_exit_reminder_battery_saver_exit", null);
            } else if (reminderType == 2) {
                AnalyticsManager.getInstance().sendEvent("click_exit_reminder_cpu_cooler_exit", null);
            } else if (reminderType == 3) {
                AnalyticsManager.getInstance().sendEvent("click_exit_reminder_junk_clean_exit", null);
            }
            AppPrefs.setShouldCareTimeToShowExitReminder(activity, true);
            activity.finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The base class must create the activity and presenter before anything below uses
        // presenterHolder.
        super.onCreate(savedInstanceState);

        // Register for push messages
        FirebaseInstanceId firebaseInstanceId = FirebaseInstanceId.getInstance();
        // getInstance may return null, so the token is passed as null in that case rather than
        // dereferencing.
        String pushToken = firebaseInstanceId != null ? firebaseInstanceId.getToken() : null;
        PushManager.getInstance(this);
        PushManager.updateInstallation("YOUR_FCM_SENDER_ID", pushToken);

        // Adapt to GDPR, Init MoPub Consent
        PersonalInfoManager personalInfoManager = MoPub.getPersonalInformationManager();
        // When the SDK asks for a consent dialog, the dialog is loaded and shown to the user.
        if (personalInfoManager != null && personalInfoManager.shouldShowConsentDialog()) {
            // Consent UI loads asynchronously; it is shown only from the loaded callback, and a
            // load failure is just logged.
            personalInfoManager.loadConsentDialog(new ConsentDialogListener() {
                @Override
                public void onConsentDialogLoaded() {
                    personalInfoManager.showConsentDialog();
                }

                @Override
                public void onConsentDialogLoadFailed(MoPubErrorCode moPubErrorCode) {
                    logger.debug("Consent dialog failed to load");
                }
            });
        }

        // Add the shortcut on versions before Android O
        ShortcutHelper shortcutHelper = new ShortcutHelper(this);
        // On versions below 26 the legacy shortcut is added on every creation while it is still
        // needed, including recreated activities, with no check of the launch intent.
        if (shortcutHelper.isShortcutNeeded() && Build.VERSION.SDK_INT < 26) {
            ShortcutHelper.addShortcutLegacy(this);
            AppPrefs.setHasTriedToAddShortcut(this);
        }

        // Let the window draw the system bar backgrounds
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            // Needed on Lollipop and later for showResult's setStatusBarColor to take effect.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        }


        // The launch flow below runs only on a fresh start, not when the system recreates the
        // activity.
        if (savedInstanceState == null) { // Is not an Activity recreated after being disrupted

            boolean noJumpFromShortcut = false;

            // First handle the action of the launching intent
            if (getIntent() != null) {
                // handleIntent returns true when it recognized the action and opened a page; that
                // value is what noJumpFromShortcut holds, and it suppresses the sale pages and
                // auto-guides.
                noJumpFromShortcut = handleIntent(getIntent());
            }

            // Increase the launch count
            int launchTimes = AppPrefs.getLaunchTimes(this);
            // launchTimes keeps the value before this increment, so the very first launch sees 0.
            AppPrefs.setLaunchTimes(this, launchTimes + 1);

            boolean successfulStart = false;
            if (!noJumpFromShortcut) {

                // Show sale pages
                if (!CountryCodeProvider.isPromotionBlocked(this) && !LicenseController.isPro(this)) {
                    RemoteConfigKey remoteConfigKey = RemoteConfig.buildConfigParam(this, "IsChristmasSaleEnabled");
                    // The Christmas sale needs its remote flag on and the current day of year to
                    // exceed the stored value; it wins over the spring festival sale, which also
                    // requires a matching region.
                    if (RemoteConfigManager.getInstance().getBoolean(remoteConfigKey, false)
                            && Calendar.getInstance().get(Calendar.DAY_OF_YEAR) > AppPrefs.getShowChristmasSaleYear(this)) {
                        ChristmasSaleActivity.launch(this, false);
                        AnalyticsManager.getInstance().sendEvent("enter_christmas_sale_from_main", null);
                    } else if (RemoteConfigManager.getInstance().getBoolean(RemoteConfig.buildConfigParam(this, "IsSpringFestivalSaleEnabled"), false) && CountryCodeProvider.isSpringFestivalRegion(this) && Calendar.getInstance().get(Calendar.DAY_OF_YEAR) > AppPrefs.getShowSpringFestivalSaleYear(this)
                    ) {
                        SpringFestivalSaleActivity.launch(this, false);
                        AnalyticsManager.getInstance().sendEvent("enter_spring_festival_sale_from_main", null);
                    }
                }

                // A true result from the presenter counts as a successful start and skips the
                // auto-guides and the Android O shortcut below.
                successfulStart = presenterHolder.getPresenter().isChecked();
            }

            // At most one auto-guide is opened, checked in order: remove-ads suggestion,
            // notification clean, then app lock.
            if (!noJumpFromShortcut && !successfulStart) {
                // Requires at least five earlier launches; on the sixth launch launchTimes is 5,
                // so it can first appear then.
                if (launchTimes >= 5 && AppPrefs.shouldShowSuggestRemoveAds(this)
                        && !CountryCodeProvider.isPromotionBlocked(this)
                        && RemoteConfig.isRemoveAdsEnabled(this)
                        && !LicenseController.isPro(this)) {

                    Intent intent = new Intent(this, SuggestRemoveAdsActivity.class);
                    overridePendingTransition(0, 0);
                    startActivity(intent);
                } else if (launchTimes >= 2 && NotificationPrefs.isShouldAutoGuideNotificationClean(this)
                        && (!NotificationPrefs.isNotificationCleanEnabled(NotificationCleanManager.getInstance(this).context)
                        || !PermissionHelper.isNotificationGranted(this))) {
                    //自动引导 -- 通知清理
                    Intent intent = new Intent(this, NotificationCleanMainActivity.class);
                    startActivity(intent);

                    // Clearing the flag makes this guide open only once.
                    NotificationPrefs.setShouldAutoGuideNotificationClean(this, false);

                    EventLogger.logEnter("notification_cleaner", "AutoJumpFromManUI");
                } else if (launchTimes >= 5 && !AppPrefs.hasShownEnablePromptForApplock(this) && !LockConfig.isInited(this)) {
                    //自动引导 - 应用锁
                    AppLockManager.getInstance(this);
                    AppLockManager.startAppLock(this);

                    // Marking the prompt shown keeps this branch from firing again.
                    AppPrefs.setShownEnablePromptForApplock(this);

                    EventLogger.logEnter("app_lock", "AutoJumpFromManUI");
                }
            }

            // Add the shortcut on Android O and later
            if (shortcutHelper.isShortcutNeeded() && !noJumpFromShortcut && !successfulStart) {
                if (Build.VERSION.SDK_INT >= 26) {
                    ShortcutHelper.addShortcutCompat(this);
                    AppPrefs.setHasTriedToAddShortcut(this);
                }
            }

            // New version update detection
            UpdateController updateController = UpdateController.getInstance();
            // The update check runs only on fresh starts.
            updateController.checkUpdate(this);

        }

        // License check

        licensePresenter = new LicenseCheckActivityHelper(this);
        // licenseChecker must be assigned before refreshLicense() and the check below use it. The
        // stored Pro license is re-checked against Play at most once a day.
        licensePresenter.licenseChecker = LicenseCheckerFactory.getInstance(licensePresenter.activity);
        // The license is refreshed first and then checked, both through the checker just assigned.
        licensePresenter.licenseChecker.refreshLicense();
        licensePresenter.licenseChecker.checkLicenseIfNeeded();

        // Created on every creation, including recreations, so the call assistant dialog always
        // finds a helper.
        runtimePermissionPresenter = new RuntimePermissionHelper(this, R.string.a3y);
        runtimePermissionPresenter.register();

        // Preloads the app-exit interstitial so onBackPressed can later test whether it is ready.
        AdManager.getInstance().loadInterstitialAd(this, "I_AppExit");

        if (GameBoostPrefs.shouldInitGames(this)) {
            // Asks the presenter to toggle when the game list should be initialized.
            presenterHolder.getPresenter().toggle();
        }

        // Ask to uninstall the old AlsaTo app if it is still installed
        if (AndroidUtils.isAppInstalled(this, "com.alsato.boost")) {
            // Offered on every creation while that package is still installed.
            UninstallOldAlsaToDialogFragment.newInstance().showWithTag(this, "UninstallOldAlsaToDialogFragment");
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // A nonzero state means the license was downgraded; the dialog is shown on each start
        // while it stays nonzero.
        int endDownGradedReason = LicenseManager.getInstance(licensePresenter.activity).getDowngradedState();
        if (endDownGradedReason != 0) {
            licensePresenter.showLicenseDowngradedDialog(endDownGradedReason);
        }

        // Paired with the unregister in onStop so the helper gets events only while the activity
        // is visible.
        EventBus.getDefault().register(licensePresenter);
    }

    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        // Stores the static flag; the flag itself stays in memory for the process regardless.
        outState.putBoolean("FIRST_TIME_SHOW_EXIT_REMINDER", firstTimeShowExitReminder);
        super.onSaveInstanceState(outState, outPersistentState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs the permission guide each time the page comes back to the foreground.
        PermissionHelper.showPermissionGuide(this);
    }

    @Override
    public void onStop() {
        // Unregistered before super.onStop, mirroring the order in onStart.
        EventBus.getDefault().unregister(licensePresenter);
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // Releases the helper registered in onCreate.
        runtimePermissionPresenter.unregister();
        PermissionHelper.showPermissionGuide(this);
        // Destroying and nulling the presenter makes any late onAdLoaded in the exit reminder skip
        // showing the ad.
        if (adPresenter != null) {
            adPresenter.destroy(this);
            adPresenter = null;
        }
        super.onDestroy();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        logger.detail("==> onNewIntent");
        // Feature jumps also work when the activity is already running; the return value is
        // ignored here, and no launch counting or guides run.
        handleIntent(intent);
    }

    /**
     * Matches the action case-insensitively, opens the target page and logs an entry event;
     * returns false for a null intent or action and for unknown actions. The event source starts
     * as "antivirus", which the antivirus branches keep, while other branches replace it. For
     * example "ACTION_JUMP_FEATURE_PAGE_CPU_COOLER_FROM_SHORTCUT" opens the CPU cooler and logs
     * ("cpu_cooler", "PinShortcut").
     */
    private boolean handleIntent(Intent intent) {
        if (intent != null && intent.getAction() != null) {
            String action = intent.getAction();
            logger.detail("action: " + action);
            String source = "antivirus";
            String sourceOverride = null;
            boolean isHandled = true;
            if ("action_jump_feature_page_junk_clean".equalsIgnoreCase(action)) {
                Intent jumpIntent = new Intent(this, ScanJunkActivity.class);
                startActivity(jumpIntent);
                source = "junk_clean";
            } else if ("action_jump_feature_page_phone_booster".equalsIgnoreCase(action)) {
                Intent jumpIntent = new Intent(this, ScanMemoryActivity.class);
                startActivity(jumpIntent);
                source = "memory_boost";
            } else if ("action_jump_feature_page_cpu_cooler".equalsIgnoreCase(action)) {
                Intent jumpIntent = new Intent(this, CpuCoolerActivity.class);
                startActivity(jumpIntent);
                source = "cpu_cooler";
            } else if ("action_jump_feature_page_notification_clean".equalsIgnoreCase(action)) {
                Intent jumpIntent = new Intent(this, NotificationCleanMainActivity.class);
                startActivity(jumpIntent);
                source = "notification_cleaner";
            } else if ("action_jump_feature_page_network_analysis".equalsIgnoreCase(action)) {
                Intent jumpIntent = new Intent(this, NetworkAnalysisMainActivity.class);
                startActivity(jumpIntent);
                source = "network_analysis";
            } else if ("action_jump_feature_page_battery_saver".equalsIgnoreCase(action)) {
                Intent jumpIntent = new Intent(this, BatterySaverLandingActivity.class);
                startActivity(jumpIntent);
                source = "battery_saver";
            } else if ("action_jump_feature_page_applock".equalsIgnoreCase(action)) {
                AppLockManager.getInstance(this);
                // App lock is opened through its manager rather than a direct intent.
                AppLockManager.startAppLock(this);
                source = "app_lock";
            } else if ("action_jump_feature_page_toolbar_setting".equalsIgnoreCase(action)) {
                Intent jumpIntent = new Intent(this, ToolbarSettingActivity.class);
                startActivity(jumpIntent);
                source = "toolbar_setting";
            } else if ("action_jump_feature_page_game_boost".equalsIgnoreCase(action)) {
                Intent jumpIntent = new Intent(this, GameBoostMainActivity.class);
                startActivity(jumpIntent);
                source = "game_boost";
            } else if ("action_jump_feature_page_clean_memory".equalsIgnoreCase(action)) {
                CleanMemoryActivity.launchWithSelection(this, null, true);
                source = "clean_memory";
            } else if ("action_jump_feature_page_similar_photo".equalsIgnoreCase(action)) {
                Intent jumpIntent = new Intent(this, SimilarPhotoMainActivity.class);
                startActivity(jumpIntent);
                source = "similar_photos";
            } else if ("action_jump_feature_page_app_diary".equalsIgnoreCase(action)) {
                Intent intent1 = new Intent(this, AppDiaryActivity.class);
                startActivity(intent1);
                // Opening the diary records today's day of year as the last report day.
                DiaryPrefs.setLastReportDayOfYear(this, Calendar.getInstance().get(Calendar.DAY_OF_YEAR));
                source = "app_diary";
            } else if ("action_jump_feature_page_call_assistant".equalsIgnoreCase(action)) {
                Intent jumpIntent = new Intent(this, CallAssistantMainActivity.class);
                startActivity(jumpIntent);
                source = "call_assistant";
            } else if ("action_jump_feature_page_call_block_history".equalsIgnoreCase(action)) {
                Intent jumpIntent = new Intent(this, CallAssistantMainActivity.class);
                // Reuses the call assistant screen but passes a new action so it opens the block
                // history.
                jumpIntent.setAction("action_jump_feature_page_block_history");
                startActivity(jumpIntent);
                source = "call_assistant";
            } else if ("action_jump_feature_page_clip_board".equalsIgnoreCase(action)) {
                Intent jumpIntent = new Intent(this, ClipboardManagerActivity.class);
                startActivity(jumpIntent);
                source = "clip_board";
            } else if ("action_jump_feature_page_antivirus".equalsIgnoreCase(action)) {
                Intent jumpIntent = new Intent(this, AntivirusMainActivity.class);
                // Both antivirus actions mark the launch as coming from a notification.
                jumpIntent.putExtra("from_notification", true);
                startActivity(jumpIntent);
            } else if ("action_jump_feature_page_phone_booster_from_shortcut".equalsIgnoreCase(action)) {
                Intent jumpIntent = new Intent(this, ScanMemoryActivity.class);
                startActivity(jumpIntent);
                source = "memory_boost";
                // Shortcut actions set an override so the event's origin is "PinShortcut" instead
                // of the intent's "source" extra.
                sourceOverride = "PinShortcut";
            } else if ("action_jump_feature_page_cpu_cooler_from_shortcut".equalsIgnoreCase(action)) {
                Intent jumpIntent = new Intent(this, CpuCoolerActivity.class);
                startActivity(jumpIntent);
                source = "cpu_cooler";
                sourceOverride = "PinShortcut";
            } else if ("action_jump_feature_page_junk_clean_from_shortcut".equalsIgnoreCase(action)) {
                Intent jumpIntent = new Intent(this, ScanJunkActivity.class);
                startActivity(jumpIntent);
                source = "junk_clean";
                sourceOverride = "PinShortcut";
            } else if ("action_jump_feature_page_antivirus_from_shortcut".equalsIgnoreCase(action)) {
                Intent jumpIntent = new Intent(this, AntivirusMainActivity.class);
                jumpIntent.putExtra("from_notification", true);
                startActivity(jumpIntent);
                sourceOverride = "PinShortcut";
            } else if ("action_jump_page_christmas_sale".equalsIgnoreCase(action)) {
                // Launched with true here, while the automatic sale check in onCreate passes
                // false.
                ChristmasSaleActivity.launch(this, true);
                source = "christmas_sale";
            } else if ("action_jump_page_chinese_new_year_sale".equalsIgnoreCase(action)) {
                SpringFestivalSaleActivity.launch(this, true);
                source = "spring_festival_sale";
            } else {
                // A null source skips event logging, and the false result lets onCreate run its
                // normal launch flow.
                source = null;
                isHandled = false;
            }

            if (!TextUtils.isEmpty(source)) {
                // Uses the override when set, otherwise the "source" extra, which may be absent.
                String from = TextUtils.isEmpty(sourceOverride) ? intent.getStringExtra("source") : sourceOverride;
                EventLogger.logEnter(source, from);
            }
            return isHandled;
        }

        return false;
    }

    @Override
    public void showEmpty() {
        // Opens the screen for enabling features when the presenter reports nothing to show.
        startActivity(new Intent(this, EnableFeaturesActivity.class));
    }

    @Override
    public void showContent() {
        // Refreshes every tab view through the tab delegate.
        getTabActivityDelegate().updateAllTabViews();
    }

    @Override
    public void showProgress(int code) {
        // Shows the error dialog with the given code; once that dialog stops, the app process
        // exits.
        ErrorDialogFragment.newInstance(code).showWithTag(this, "NOPkgDialogFragment");
    }

    @Override
    public TabManager.TabConfig getTabDescriptor() {
        // Three tabs in a fixed order: Entry, Advanced and More, at indexes 0 to 2.
        return new TabManager.TabConfig() {
            @Override
            public int getLayoutResId() {
                return R.layout.bv;
            }

            @Override
            public List<TabManager.TabItem> getTabItems() {
                List<TabManager.TabItem> list = new ArrayList<>(3);
                list.add(new TabManager.TabItem(entryTabTag, EntryFragment.createTabInfo(), EntryFragment.class));
                list.add(new TabManager.TabItem(advancedTabTag, AdvancedFragment.createTabInfo(), AdvancedFragment.class));
                list.add(new TabManager.TabItem(moreTabTag, MoreFragment.createTabAppearance(), MoreFragment.class));

                return list;
            }

            @Override
            public int getTabLayoutId() {
                return R.id.a55;
            }

            @Override
            public int getViewPagerId() {
                return R.id.wl;
            }

            @Override
            public int getOffscreenPageLimit() {
                // A limit of 3 with three pages keeps every tab page alive while switching tabs.
                return 3;
            }

            @Override
            public boolean isTabBarAtTop() {
                // The tab bar sits at the bottom, tabs change only by tapping, titles are shown
                // and no indicator is drawn.
                return false;
            }

            @Override
            public boolean isTabSwipeEnabled() {
                return false;
            }

            @Override
            public int getDefaultTabIndex() {
                // Index 0 selects the Entry tab first.
                return 0;
            }

            @Override
            public boolean isTabTitleShown() {
                return true;
            }

            @Override
            public boolean isTabIndicatorShown() {
                return false;
            }
        };
    }

    @Override
    public void onBackPressed() {
        // A first press, or one more than three seconds after the last toast, only shows the
        // toast; a second press within three seconds goes on. For example a toast at 10,000 ms and
        // a press at 12,500 ms gives 2,500, which is not over 3,000, so the exit logic runs.
        long elapsedTime = (SystemClock.elapsedRealtime() - lastBackPressTime);
        if (elapsedTime > 3 * 1000) {
            Toast.makeText(this, (R.string.a2l), Toast.LENGTH_SHORT).show();
            // Uses elapsedRealtime so changes to the wall clock cannot affect the three-second
            // window.
            lastBackPressTime = SystemClock.elapsedRealtime();
        } else {
            // Show at most one exit reminder per round, for the first feature not used in the last 2 days
            boolean shouldExit = false;
            // Once a reminder has been shown in this process, every later double press exits
            // without another reminder.
            if (!firstTimeShowExitReminder) {
                logger.detail("Has shown exit reminder in this round");
                shouldExit = true;
            } else {
                // Feature times are wall-clock values, so System.currentTimeMillis is used for
                // these comparisons.
                long curTime = System.currentTimeMillis();
                long lastCleanJunkTime = JunkCleanSettings.getLastCleanJunkTime(this);
                // 2 * 24 * 3600 * 1000 is 172,800,000 ms, two days, and still fits in an int. A
                // stored time equal to or later than now also counts as due. Junk clean is checked
                // first: a clean 50 hours ago gives 180,000,000, which is at least the limit, so
                // reminder type 3 appears.
                if (curTime <= lastCleanJunkTime || curTime - lastCleanJunkTime >= 2 * 24 * 3600 * 1000) {
                    ExitReminderDialogFragment.newInstance(3).showWithTag(this, "ExitReminderDialogFragment");
                    // Setting the flag means the dialog's buttons decide what happens next, and
                    // later double presses skip reminders.
                    firstTimeShowExitReminder = false;
                } else {
                    logger.detail("No need to remind JunkClean");
                    long lastCleanThreatsTime = AntivirusPrefs.getLastCleanThreatsTime(this);
                    // Reached only when junk clean is recent; antivirus is checked next, then
                    // battery saver, then CPU cooler.
                    if (curTime <= lastCleanThreatsTime || curTime - lastCleanThreatsTime >= 2 * 24 * 3600 * 1000) {
                        ExitReminderDialogFragment.newInstance(4).showWithTag(this, "ExitReminderDialogFragment");
                        firstTimeShowExitReminder = false;
                    } else {
                        logger.detail("No need to remind Antivirus");
                        long lastTimeEnterBatterySaver = BatterySaverSettings.getLastTimeEnterBatterySaver(this);
                        if (curTime <= lastTimeEnterBatterySaver || curTime - lastTimeEnterBatterySaver >= 2 * 24 * 3600 * 1000) {
                            ExitReminderDialogFragment.newInstance(1).showWithTag(this, "ExitReminderDialogFragment");
                            firstTimeShowExitReminder = false;
                        } else {
                            logger.detail("No need to remind BatterySaver");
                            long lastEnterCpuCoolerTime = CpuCoolerPrefs.getLastEnterCpuCoolerTime(this);
                            if (curTime <= lastEnterCpuCoolerTime || curTime - lastEnterCpuCoolerTime >= 2 * 24 * 3600 * 1000) {
                                ExitReminderDialogFragment.newInstance(2).showWithTag(this, "ExitReminderDialogFragment");
                                firstTimeShowExitReminder = false;
                            } else {
                                logger.detail("No need to remind CpuCooler");
                                // Every feature was used within two days, so the app exits without
                                // a reminder.
                                shouldExit = true;
                            }
                        }
                    }
                }
            }

            if (shouldExit) {
                // The exit screen is launched only if the preloaded interstitial is ready; the
                // activity finishes either way.
                if (AdManager.getInstance().isInterstitialAdLoaded(this, "I_AppExit")) {
                    ExitingActivity.launch(this);
                }

                // Calls super.finish directly to close the activity.
                super.finish();
            }
        }
    }

    @Override
    public void showResult(ThemeColorManager.ColorTriple colorTriple) {
        // Only the first color of the triple is used, and only on Lollipop and later where status
        // bar colors can be set.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.setStatusBarColor(colorTriple.firstColor);
        }
    }

    private void onPermissionResult(List<String> permissions, List<String> grantingPermissions, boolean justGranted) {
        // Opens the call assistant only when the permissions were granted by this request; the two
        // lists are not used.
        if (justGranted) {
            startActivity(new Intent(this, CallAssistantMainActivity.class));
        }
    }

    @Override
    public Context getContext() {
        return this;
    }
}
