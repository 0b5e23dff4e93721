/*
 * Shows the app-lock screen as a full activity for the package named in its launch intent, which
 * LockingScreenImpl builds together with the disguise-mode flag. onCreate takes the shared
 * LockScreenSettings from LockingScreenManager, configures a LockScreenView2 from them and gives
 * it a callback that checks input against the stored hashes and passes submitted input to
 * BreakInCapture. A correct password, pattern or fingerprint finishes the activity and then posts
 * a PackageEvent with the package name. The static isLockingScreenShowing flag is raised in
 * onCreate and lowered in finish and onDestroy. DismissLockingScreenEvent and
 * ReInitFingerprintEvent arriving over EventBus finish the activity or re-register the fingerprint
 * listener.
 */
package com.alsato.boost.applock.business.lockingscreen;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alsato.boost.applock.business.AppIconHelper;
import com.alsato.boost.applock.business.AppLockManager;
import com.alsato.boost.applock.business.BreakInCapture;
import com.alsato.boost.applock.business.LockModeManager;
import com.alsato.boost.applock.business.PasswordHasher;
import com.alsato.boost.applock.business.event.PackageEvent;
import com.alsato.boost.applock.config.LockConfigManager;
import com.alsato.boost.applock.c.PackageItem;
import com.alsato.boost.applock.ui.activity.AppLockResetPasswordActivity;
import com.alsato.boost.applock.ui.view.FakeForceStopDialogView;
import com.alsato.boost.applock.ui.view.LockScreenView2;
import com.alsato.boost.common.ui.activity.BaseActivity;
import com.alsato.boost.prime.R;
import com.welvelix.common.ThinkLog;
import com.welvelix.common.analytics.AnalyticsManager;
import com.welvelix.common.fingerprint.FingerprintListener;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AppLockingActivity extends BaseActivity {

    private static final ThinkLog logger = ThinkLog.getLogger(AppLockingActivity.class);
    /**
     * True while the locking screen activity is showing.
     * Because it is volatile, it could be read from other threads.
     */
    public static volatile boolean isLockingScreenShowing = false;

    /**
     * Read from the KEY_PACKAGE_NAME extra in onCreate, and null if the intent lacks it. It is
     * used for icons, labels, break-in records and the PackageEvent posted on unlock.
     */
    private String mPackageName;
    /**
     * Reference to LockingScreenManager's settings, taken once in onCreate. Every password,
     * pattern, fingerprint and forgot-password decision reads it, and onDestroy reads it too.
     */
    private LockingScreenManager.LockScreenSettings mLaunchLockingConfig;
    private LockScreenView2 mLockingView;
    /**
     * Comes from the KEY_DISGUISE_LOCK_MODE_ENABLED extra, is false when that extra is absent, and
     * is only passed on to the view.
     */
    private boolean mDisguiseLockModeEnabled = false;

    /**
     * Links LockScreenView2 back to this activity: it verifies input, handles menu actions and
     * binds the locked app's icon and label.
     */
    private final LockScreenView2.LockingViewCallback mLockingViewCallback = new LockScreenView2.LockingViewCallback() {

        @Override
        public void onUnlocked() {
            // finish() lowers isLockingScreenShowing first, so by the time the PackageEvent is
            // posted the screen already reports itself as not showing.
            finish();

            EventBus.getDefault().post(new PackageEvent(mPackageName));
        }

        @Override
        public boolean checkPassword(String passwordString) {
            // With no stored PIN hash, any input is rejected without calling the hasher.
            if (mLaunchLockingConfig.pinCodeHash == null) {
                logger.debug("mLaunchLockingConfigData.pinCodeHash is null");
                return false;
            }

            // PIN input goes through PasswordHasher.checkPassword, whereas checkPattern uses
            // verifyPassword. Keep that pairing when changing either method.
            return PasswordHasher.checkPassword(passwordString, mLaunchLockingConfig.pinCodeHash);
        }

        @Override
        public boolean checkPattern(String patternString) {
            if (mLaunchLockingConfig.patternCodeHash == null) {
                logger.debug("mLaunchLockingConfigData.patternCodeHash is null");
                return false;
            }

            return PasswordHasher.verifyPassword(patternString, mLaunchLockingConfig.patternCodeHash);
        }

        @Override
        public void onInputSubmitted(String inputPassword) {
            // Every submitted input is handed to BreakInCapture.onWrongAttempt together with the
            // package name and the configured lock type.
            BreakInCapture.getInstance(getApplicationContext()).onWrongAttempt(mPackageName,
                    mLaunchLockingConfig.lockType, inputPassword);
        }

        @Override
        public void onMenuSelected(int menuId) {
            // Ids other than 1, 2 and 3 are ignored. No branch finishes this activity, unlike the
            // overlay screen, which dismisses itself after any menu action.
            switch (menuId) {
                case 1: {
                    // Started from this activity's own context, so no FLAG_ACTIVITY_NEW_TASK is
                    // added here, unlike the overlay version, which uses the application context.
                    Intent intent = new Intent(AppLockingActivity.this, AppLockResetPasswordActivity.class);
                    startActivity(intent);
                    break;
                }
                case 2:
                    AppLockManager.startConfirmLock(AppLockingActivity.this, 1, null);
                    break;
                case 3:
                    AppLockManager.startConfirmLock(AppLockingActivity.this, 3, mPackageName);
                    break;
            }
        }

        @Override
        public void onMenuToggled(int menuId, boolean isChecked) {

            // Only menu id 4 is handled. The choice is both saved through LockConfigManager and
            // pushed to the current view, because mLaunchLockingConfig is not re-read while this
            // screen is open.
            if (menuId == 4) {
                LockConfigManager.getInstance(AppLockingActivity.this).setHidePatternPathEnabled(isChecked);
                mLockingView.setHidePatternPath(isChecked);
            }
        }

        @Override
        public void bindAppInfo(ImageView imageView, TextView textView) {
            AppIconHelper.loadIconAndLabel(AppLockingActivity.this, mPackageName, imageView, textView);
        }

        @Override
        public void bindLockIcon(ImageView imageView) {
            AppIconHelper.loadIcon(AppLockingActivity.this, mPackageName, imageView);
        }

        @Override
        public boolean isForgotPasswordAvailable() {
            // Forgot-password is offered exactly when the settings report lockPasswordSet.
            return mLaunchLockingConfig.lockPasswordSet;
        }

        @Override
        public void onFakeForceStopDismissed() {
            // Fingerprint identification is re-registered once the fake force-stop dialog closes.
            startFingerprintIfEnabled();
        }

        @Override
        public void bindFakeForceStopView(FakeForceStopDialogView fakeForceStopDialogView) {
            // The app label from PackageItem is formatted into the R.string.io message.
            String appName = new PackageItem(mPackageName).getLabel(AppLockingActivity.this);
            fakeForceStopDialogView.setDialogMessage(getString(R.string.io, appName));
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Raised before anything else, so LockingScreenImpl.isShowing reports true while the rest
        // of onCreate runs.
        isLockingScreenShowing = true;

        mLaunchLockingConfig = LockingScreenManager.getInstance(this).settings;

        Intent intentStartedMe = getIntent();
        // Both keys are the constants LockingScreenImpl uses when it builds the launch intent.
        mPackageName = intentStartedMe.getStringExtra(LockingScreenImpl.KEY_PACKAGE_NAME);
        mDisguiseLockModeEnabled = intentStartedMe.getBooleanExtra(LockingScreenImpl.KEY_DISGUISE_LOCK_MODE_ENABLED, false);

        mLockingView = new LockScreenView2(this);
        mLockingView.setFitsSystemWindows(false);
        mLockingView.setDisguiseLockModeEnabled(mDisguiseLockModeEnabled);
        mLockingView.setLockType(mLaunchLockingConfig.lockType);
        mLockingView.setHidePatternPath(mLaunchLockingConfig.hidePatternPathEnabled);
        mLockingView.setRandomPasswordKeyboard(mLaunchLockingConfig.randomPasswordKeyboardEnabled);
        mLockingView.setFingerprintVisibility(mLaunchLockingConfig.fingerprintUnlockEnabled);
        mLockingView.setLockingViewCallback(mLockingViewCallback);
        mLockingView.setVibrationFeedbackEnabled(mLaunchLockingConfig.vibrationFeedbackEnabled);

        // Does nothing unless fingerprintUnlockEnabled is set, which is the same condition
        // onDestroy checks before clearing LockModeManager.
        startFingerprintIfEnabled();

        setContentView(mLockingView);

        // EventBus refuses to register the same subscriber twice, hence the isRegistered check
        // before subscribing the two @Subscribe methods below.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // Analytics for page view
        AnalyticsManager.getInstance().sendView("activity_locking_screen");
    }

    @Override
    public void onStop() {
        super.onStop();

        // Disable the transition animation.
        overridePendingTransition(0, 0);
    }

    @Override
    public void onDestroy() {
        // Unregisters from EventBus, then clears LockModeManager only when fingerprint unlock is
        // enabled, matching the condition under which startFingerprintIfEnabled added a listener.
        EventBus.getDefault().unregister(this);
        if (mLaunchLockingConfig.fingerprintUnlockEnabled) {
            LockModeManager.getInstance(this).clear();
        }
        super.onDestroy();

        // Lowered again after super.onDestroy so the flag also drops when the activity is
        // destroyed without going through finish().
        isLockingScreenShowing = false;
    }

    @Override
    public void finish() {
        // Lowering the flag before super.finish() makes isShowing false immediately, before the
        // activity is actually torn down.
        isLockingScreenShowing = false;
        super.finish();
    }

    /**
     * Each call replaces the listener in LockModeManager; onDestroy clears it.
     */
    private void startFingerprintIfEnabled() {
        if (mLaunchLockingConfig.fingerprintUnlockEnabled) {
            // On success this takes the same path as onUnlocked: finish, then PackageEvent. On
            // failure it calls animateVisibleCards on the view, and only error id 1 produces a
            // toast.
            LockModeManager.getInstance(this).addListener(new FingerprintListener() {

                @Override
                public void onSuccess() {
                    finish();
                    EventBus.getDefault().post(new PackageEvent(mPackageName));
                }

                @Override
                public void onFailure() {
                    mLockingView.animateVisibleCards();
                }

                @Override
                public void onError(int errorId) {
                    if (errorId == 1) {
                        Toast.makeText(AppLockingActivity.this, getString(R.string.a5i), Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }

    @Override
    public void onBackPressed() {
        // Intercept the BACK button, start Home Screen
        Intent startMain = new Intent(Intent.ACTION_MAIN);
        // If starting the home activity throws, the exception is logged and finish() is skipped,
        // so the lock screen stays up.
        startMain.addCategory(Intent.CATEGORY_HOME);
        try {
            startActivity(startMain);
            finish();
        } catch (Exception e) {
            logger.error(e);
        }
    }

    /**
     * ThreadMode.MAIN delivers on the main thread, so finish() runs there even when
     * LockingScreenImpl.dismiss is called from another thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDismissLockingScreenEvent(LockingScreenImpl.DismissLockingScreenEvent event) {
        finish();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReInitFingerprintEvent(LockingScreenImpl.ReInitFingerprintEvent event) {
        startFingerprintIfEnabled();
    }
}
