/*
 * Shows the app-lock screen as a full-screen overlay window added through WindowManager rather
 * than as an activity. setPackageName builds the window through createLockingView, which reads the
 * current LockScreenSettings and wires a LockScreenView2 to a callback. That callback verifies
 * input, records attempts with BreakInCapture and, on unlock, dismisses the window and posts a
 * PackageEvent. Fingerprint identification runs in FingerprintActivity; this class launches it and
 * installs a static IdentifyCallback that feeds results into the same unlock path. A non-null
 * rootView means showing, and dismiss removes the window, clears fingerprint state and resets
 * BreakInCapture's attempt counts.
 */
package com.alsato.boost.applock.business.lockingscreen;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.alsato.boost.applock.business.AppIconHelper;
import com.alsato.boost.applock.business.AppLockManager;
import com.alsato.boost.applock.business.BreakInCapture;
import com.alsato.boost.applock.business.PasswordHasher;
import com.alsato.boost.applock.business.event.PackageEvent;
import com.alsato.boost.applock.config.LockConfigManager;
import com.alsato.boost.applock.c.PackageItem;
import com.alsato.boost.applock.ui.activity.AppLockResetPasswordActivity;
import com.alsato.boost.applock.ui.activity.BreakInAlertsAfterUnlockActivity;
import com.alsato.boost.applock.ui.view.FakeForceStopDialogView;
import com.alsato.boost.applock.ui.view.LockScreenView2;
import com.alsato.boost.common.ui.FormatUtils;
import com.alsato.boost.prime.R;
import com.welvelix.common.TaskRunner;
import com.welvelix.common.analytics.AnalyticsManager;
import com.welvelix.common.ThinkLog;

import org.greenrobot.eventbus.EventBus;

public class FloatWindowLockingScreen implements LockingScreen {

    private static final ThinkLog logger = ThinkLog.getLogger(FloatWindowLockingScreen.class);

    /**
     * Updated on every setPackageName call, even when a window is already up, so the callbacks act
     * on the latest value.
     */
    private String packageName;
    /**
     * Set only by setPackageName from createLockingView's return value, and cleared by
     * removeLockingView. isShowing() tests it.
     */
    private ViewGroup rootView;
    /**
     * The LockScreenView2 inside the current LockingRootView. startFingerprint, show and the
     * fingerprint callback all use it.
     */
    private LockScreenView2 lockingView;

    /**
     * Application context, so every activity launched from here needs FLAG_ACTIVITY_NEW_TASK.
     */
    private Context context;
    /**
     * Refreshed on each createLockingView call; show() and the callbacks read it.
     */
    private LockingScreenManager.LockScreenSettings launchLockingConfig;

    /**
     * True from the moment a removal is queued until it has run. Further dismiss requests during
     * that time are ignored.
     */
    private boolean isDismissing = false;

    /**
     * Set through setDisguiseMode and read only when createLockingView next runs.
     */
    private boolean disguiseLockModeEnabled = false;

    /**
     * The IdentifyCallback currently installed in FingerprintActivity, set to null on dismiss.
     */
    private FingerprintActivity.IdentifyCallback fingerprintCallback;

    private final LockScreenView2.LockingViewCallback lockingViewCallback = new LockScreenView2.LockingViewCallback() {

        @Override
        public void bindAppInfo(ImageView imageView, TextView textView) {
            AppIconHelper.loadIconAndLabel(context, packageName, imageView, textView);
        }

        @Override
        public void bindLockIcon(ImageView imageView) {
            AppIconHelper.loadIcon(context, packageName, imageView);
        }

        @Override
        public void bindFakeForceStopView(FakeForceStopDialogView fakeForceStopDialogView) {
            String appName = new PackageItem(packageName).getLabel(context);
            fakeForceStopDialogView.setDialogMessage(context.getString(R.string.io, appName));
        }

        @Override
        public boolean checkPattern(String passwordString) {
            if (launchLockingConfig.patternCodeHash == null) {
                logger.debug("mLaunchLockingConfigData.patternCodeHash is null");
                return false;
            }

            return PasswordHasher.verifyPassword(passwordString, launchLockingConfig.patternCodeHash);
        }

        @Override
        public boolean checkPassword(String passwordString) {
            if (launchLockingConfig.pinCodeHash == null) {
                logger.debug("mLaunchLockingConfigData.pinCodeHash is null");
                return false;
            }

            return PasswordHasher.checkPassword(passwordString, launchLockingConfig.pinCodeHash);
        }

        @Override
        public void onUnlocked() {
            BreakInCapture breakInCapture = BreakInCapture.getInstance(context);

            BreakInCapture.CaptureListener captureListener = new BreakInCapture.CaptureListener() {
                @Override
                public void onDone() {
                    logger.detail("onShowBreakInAlerts");
                    Intent intent = new Intent(context, BreakInAlertsAfterUnlockActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
            };

            // Show the break-in alerts if there are any
            if (breakInCapture.isEnabled() && breakInCapture.database.getNewBreakInCount() > 0) {
                // The listener is invoked directly rather than handed to BreakInCapture, so the
                // alerts activity starts before the window is removed.
                captureListener.onDone();
            }

            dismiss();
            EventBus.getDefault().post(new PackageEvent(FloatWindowLockingScreen.this.packageName));
        }

        @Override
        public void onInputSubmitted(String inputPassword) {
            BreakInCapture.getInstance(context).onWrongAttempt(packageName,
                    launchLockingConfig.lockType, inputPassword);
        }

        @Override
        public void onMenuSelected(int menuId) {
            // Unlike the activity screen, every menu id, including unknown ones, ends with the
            // dismiss() below.
            switch (menuId) {
                case 1: {
                    Intent intent = new Intent(context, AppLockResetPasswordActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                    break;
                }
                case 2:
                    AppLockManager.startConfirmLock(context, 1, null, true, false, true);
                    break;
                case 3:
                    // For the package names "com.recents.task.fake" and
                    // "com.welvelix.incomingcall.fake", the matching config switch is turned off
                    // before startConfirmLock.
                    if ("com.recents.task.fake".equals(packageName)) {
                        LockConfigManager.getInstance(context).setLockRecentTasksEnabled(false);
                    } else if ("com.welvelix.incomingcall.fake".equals(packageName)) {
                        LockConfigManager.getInstance(context).setLockIncomingCallEnabled(false);
                    }
                    AppLockManager.startConfirmLock(context, 3, packageName, true, false, true);
                    break;
            }

            dismiss();
        }

        @Override
        public void onMenuToggled(int menuId, boolean isChecked) {
            // Id 4 saves and applies the hide-pattern-path choice and id 5 the random-keyboard
            // choice; other ids do nothing.
            switch (menuId) {
                case 4:
                    LockConfigManager.getInstance(context).setHidePatternPathEnabled(isChecked);
                    lockingView.setHidePatternPath(isChecked);

                    break;
                case 5:
                    LockConfigManager.getInstance(context).setRandomPasswordKeyboardEnabled(isChecked);
                    lockingView.setRandomPasswordKeyboard(isChecked);
                    break;
            }
        }

        @Override
        public boolean isForgotPasswordAvailable() {
            return launchLockingConfig.lockPasswordSet;
        }

        @Override
        public void onFakeForceStopDismissed() {
            // Restarts FingerprintActivity after the fake force-stop dialog closes, subject to the
            // same checks as at creation.
            startFingerprint();
        }
    };

    /**
     * Root of the overlay window: it owns the LockScreenView2 and intercepts the back key, since
     * no activity is there to receive it.
     */
    final class LockingRootView extends FrameLayout {

        LockScreenView2 lockingView;

        public LockingRootView(Context context) {
            super(context);
            lockingView = new LockScreenView2(context);
            addView(lockingView);
        }

        @Override
        public boolean dispatchKeyEvent(KeyEvent event) {
            // BACK button is handled when it is ACTION_DOWN
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                logger.detail("FloatWindowLockingScreenRootView back button pressed");
                // Back while showing sends the user home and removes the window 500 ms later. The
                // key-down is consumed either way, and the back key's ACTION_UP falls through to
                // super.
                if (isShowing()) {
                    FormatUtils.goToHomeScreen(context);
                    dismissLockingScreenDelayed(500);
                }
                return true;
            }
            return super.dispatchKeyEvent(event);
        }
    }

    /**
     * Keeps only the application context and rejects construction off the main thread; the check
     * runs after the context is stored.
     */
    FloatWindowLockingScreen(Context context) {
        this.context = context.getApplicationContext();

        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("must init in UI thread");
        }
    }

    /**
     * Synchronized like removeLockingView, so building and tearing down the window cannot
     * interleave on this instance. The local rootView shadows the field.
     */
    private synchronized ViewGroup createLockingView() {
        // Re-reads the settings so each new window reflects the current configuration.
        launchLockingConfig = LockingScreenManager.getInstance(context).settings;

        LockingRootView rootView = new LockingRootView(context);
        // lockingView must be assigned before startFingerprint runs, because it calls
        // setFingerprintVisibility on it.
        lockingView = rootView.lockingView;

        lockingView.setDisguiseLockModeEnabled(disguiseLockModeEnabled);

        // Only show fingerprint when not in disguise mode
        if (!disguiseLockModeEnabled) {
            startFingerprint();
        }

        lockingView.setLockType(launchLockingConfig.lockType);
        lockingView.setHidePatternPath(launchLockingConfig.hidePatternPathEnabled);
        lockingView.setRandomPasswordKeyboard(launchLockingConfig.randomPasswordKeyboardEnabled);
        lockingView.setLockingViewCallback(lockingViewCallback);
        lockingView.setVibrationFeedbackEnabled(launchLockingConfig.vibrationFeedbackEnabled);

        rootView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Focusable in touch mode so the root view can take key focus and receive the back key in
        // dispatchKeyEvent.
        rootView.setFocusableInTouchMode(true);

        LayoutParams windowLayoutParams = new LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT);

        windowLayoutParams.alpha = 1;

        // FLAG_LAYOUT_IN_SCREEN is the only flag. Without FLAG_NOT_FOCUSABLE the window takes
        // input focus, which the back handling relies on.
        windowLayoutParams.flags = LayoutParams.FLAG_LAYOUT_IN_SCREEN;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // Setting this so the window can go into the notch areas
            windowLayoutParams.layoutInDisplayCutoutMode = LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }

        // Every branch overwrites this default. From Oreo on, both cases use
        // TYPE_APPLICATION_OVERLAY; below Oreo the incoming-call fake package gets
        // TYPE_SYSTEM_ERROR and any other package gets TYPE_PHONE.
        int inputLayerType = WindowManager.LayoutParams.TYPE_PHONE;
        switch (packageName) {
            case "com.welvelix.incomingcall.fake":
                inputLayerType = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                        ? LayoutParams.TYPE_APPLICATION_OVERLAY
                        : LayoutParams.TYPE_SYSTEM_ERROR;
                break;
            default:
                inputLayerType = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                        ? LayoutParams.TYPE_APPLICATION_OVERLAY : LayoutParams.TYPE_PHONE;
                break;
        }

        windowLayoutParams.type = inputLayerType; // 类型
        windowLayoutParams.format = PixelFormat.OPAQUE; // 设置图片格式

        windowLayoutParams.token = null;

        windowLayoutParams.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE;

        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        try {
            if (windowManager != null) {
                // A RuntimeException from addView, or a null WindowManager, is only logged. The
                // view is returned anyway, so setPackageName stores it and isShowing() reports
                // true.
                windowManager.addView(rootView, windowLayoutParams);
                logger.detail("FloatWindowLockingScreen show locking view");
                AnalyticsManager.getInstance().sendView("float_window_locking_screen");
            } else {
                logger.debug("WindowManager is null");
            }
        } catch (RuntimeException e) {
            logger.error("Exception when addView", e);
            Crashlytics.logException(e);
        }

        return rootView;
    }

    private void startFingerprint() {
        // Skipped for the recent-tasks fake package as well as when fingerprint unlock is off.
        if (launchLockingConfig.fingerprintUnlockEnabled && !"com.recents.task.fake".equals(packageName)) {
            Intent fingerprintIntent = new Intent(context, FingerprintActivity.class);
            fingerprintIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(fingerprintIntent);

            lockingView.setFingerprintVisibility(launchLockingConfig.fingerprintUnlockEnabled);

            // Installs a fresh IdentifyCallback, replacing whatever FingerprintActivity held.
            setFingerprintCallback();
        }
    }

    private synchronized void removeLockingView() {
        if (rootView != null) {
            WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            // Failures in removeView go to Crashlytics, and the field is still cleared so that
            // isShowing() turns false.
            try {
                assert windowManager != null;
                windowManager.removeView(rootView);
                logger.detail("FloatWindowLockingScreen dismiss locking view");
            } catch (Exception e) {
                Crashlytics.logException(e);
            }

            rootView.removeAllViews();
            rootView = null;
        }
    }

    @Override
    public final void setPackageName(String packageName) {
        this.packageName = packageName;
        // A second call while a window is up only updates packageName and logs; no new window is
        // built.
        if (rootView == null) {
            try {
                // Exceptions thrown while building the window are logged and leave rootView null.
                rootView = createLockingView();
                logger.detail("showLockingScreen, packageName: " + packageName);
            } catch (Exception e) {
                logger.error(e);
            }
        } else {
            logger.debug("mRoot view is not null, it should be null");
        }
    }

    @Override
    public void dismiss() {
        // Removal is queued with no delay, while fingerprint and attempt state are reset right
        // away.
        dismissLockingScreenDelayed(0);

        // Clear the fingerprint
        FingerprintActivity.clearFingerprint(context);
        fingerprintCallback = null;

        // Attempt counts are cleared on every dismiss, whether it follows an unlock, a menu action
        // or a call from outside.
        BreakInCapture.getInstance(context).attemptCounts.clear();
    }

    private void dismissLockingScreenDelayed(int delayMillis) {
        // For example, a back press queues removal 500 ms out and sets isDismissing. An unlock 200
        // ms later calls dismiss, which returns early here, so the window goes at the 500 ms mark
        // while fingerprint state is cleared at once.
        if (isDismissing || !isShowing()) {
            return;
        }

        isDismissing = true;
        // A zero delay uses the TaskRunner.post overload without a delay argument. Both paths
        // remove the view and then reset isDismissing.
        if (delayMillis == 0) {  // 立即执行
            TaskRunner.post(new Runnable() {
                @Override
                public void run() {
                    removeLockingView();
                    isDismissing = false;
                }
            });

        } else {
            TaskRunner.post(new Runnable() {
                @Override
                public void run() {
                    removeLockingView();
                    isDismissing = false;
                }
            }, delayMillis);
        }
    }

    @Override
    public boolean isShowing() {
        return rootView != null;
    }

    @Override
    public void setDisguiseMode(boolean disguiseLockModeEnabled) {
        // Takes effect only on the next createLockingView; the current view is not updated.
        this.disguiseLockModeEnabled = disguiseLockModeEnabled;
    }

    @Override
    public void show() {
        // Relaunches FingerprintActivity and sets the fingerprint visibility. Unlike
        // startFingerprint, it checks neither disguise mode nor the recent-tasks package, and it
        // leaves the existing IdentifyCallback in place. It reads launchLockingConfig, which is
        // first set by createLockingView.
        if (launchLockingConfig.fingerprintUnlockEnabled) {
            Intent fingerprintIntent = new Intent(context, FingerprintActivity.class);
            fingerprintIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(fingerprintIntent);

            lockingView.setFingerprintVisibility(launchLockingConfig.fingerprintUnlockEnabled);
        }
    }

    private void setFingerprintCallback() {
        fingerprintCallback = new FingerprintActivity.IdentifyCallback() {

            @Override
            public void onAuthSuccess() {
                logger.detail("==> onAuthSuccess");
                // Fingerprint success reuses onUnlocked, so break-in alerts, dismissal and the
                // PackageEvent happen exactly as for a correct password.
                lockingViewCallback.onUnlocked();
            }

            @Override
            public void onAuthError(int errorCode) {
                logger.detail("==> onAuthSuccess, errorId: " + errorCode);

                // Only error code 1 shows a message; other codes are just logged.
                if (errorCode == 1) {
                    if (rootView != null) {
                        // The message view is inflated into rootView once and found by id
                        // afterwards, so repeated errors reuse it.
                        View toastView = rootView.findViewById(R.id.gu);
                        if (toastView == null) {
                            LayoutInflater inflater = LayoutInflater.from(context);
                            toastView = inflater.inflate(R.layout.jx, null);
                            rootView.addView(toastView);
                        }

                        TextView textView = (TextView) toastView.findViewById(R.id.text);
                        textView.setText(context.getString(R.string.a5i));

                        // Alpha is reset to fully visible and then faded to 0 over 1000 ms after a
                        // 2000 ms delay. A ViewPropertyAnimator starts on its own without start().
                        toastView.setAlpha(1f);

                        toastView.animate()
                                .alpha(0f)
                                .setDuration(1000)
                                .setStartDelay(2000);
                    }
                }
            }

            @Override
            public void onAuthFailed() {
                logger.detail("==> onAuthFailed");
                // Fingerprint failure animates the visible cards on the lock view.
                lockingView.animateVisibleCards();
            }
        };

        // FingerprintActivity keeps this callback statically until clearFingerprint or the next
        // setFingerprintCallback replaces it.
        FingerprintActivity.setIdentifyCallback(fingerprintCallback);
    }
}
