/*
 * Short-lived activity that registers a fingerprint listener with LockModeManager and forwards its
 * success, failure and error results to the static IdentifyCallback, which
 * FloatWindowLockingScreen installs with setIdentifyCallback. Each onCreate or onNewIntent
 * registers a new listener. Below Pie the activity finishes itself 100 ms later, while on Pie and
 * above it stays until it is touched or until clearFingerprint finishes the instance saved in
 * sInstance. clearFingerprint clears LockModeManager and drops both static references, so results
 * arriving afterwards go nowhere.
 */
package com.alsato.boost.applock.business.lockingscreen;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;

import com.crashlytics.android.Crashlytics;
import com.alsato.boost.applock.business.LockModeManager;
import com.alsato.boost.common.ui.activity.BaseActivity;
import com.welvelix.common.ThinkLog;
import com.welvelix.common.fingerprint.FingerprintListener;

public class FingerprintActivity extends BaseActivity {
    private static final ThinkLog logger = ThinkLog.getLogger(FingerprintActivity.class);

    /**
     * The instance that clearFingerprint finishes on Pie and above. It is replaced only when empty
     * or already finishing.
     */
    private static FingerprintActivity sInstance;
    /**
     * Read each time a result arrives, so a callback set after the listener was registered still
     * receives it. When it is null, the result is dropped.
     */
    private static IdentifyCallback sIdentifyCallback;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        logger.detail("====> onCreate");
        startIdentify();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        logger.detail("====> onNewIntent");
        // A launch that reaches an existing instance registers the listener again through the same
        // path as onCreate.
        startIdentify();
    }

    private void startIdentify() {
        logger.detail("====> startIdentify");

        LockModeManager.getInstance(this).addListener(new FingerprintListener() {
            @Override
            public void onSuccess() {
                if (sIdentifyCallback != null) {
                    sIdentifyCallback.onAuthSuccess();
                }
            }

            @Override
            public void onFailure() {
                if (sIdentifyCallback != null) {
                    sIdentifyCallback.onAuthFailed();
                }
            }

            @Override
            public void onError(int errorId) {
                if (sIdentifyCallback != null) {
                    sIdentifyCallback.onAuthError(errorId);
                }
            }
        });

        // Only the first instance that is not finishing is kept, so that clearFingerprint() can
        // finish it on Pie and above.
        if (sInstance == null || sInstance.isFinishing()) {
            sInstance = this;
        }

        if (isBelowPie()) {
            // Below Pie, finish shortly after the identification is started
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            }, 100);
        }
    }

    private static boolean isBelowPie() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.P;
    }

    @Override
    public void finish() {
        logger.detail("==> finish");
        // Failures inside finish are logged and sent to Crashlytics instead of propagating.
        try {
            // Remove the start/exit activity animation
            overridePendingTransition(0, 0);
            super.finish();
        } catch (Exception e) {
            logger.error(e);

            Crashlytics.logException(e);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Finish on any touch
        finish();
        // finish() is called first, and the event then still goes to the default handler.
        return super.onTouchEvent(event);
    }

    public static void clearFingerprint(Context context) {
        logger.detail("==> clearFingerprint");
        // LockModeManager is cleared on every version; only the finish below depends on Pie.
        LockModeManager.getInstance(context).clear();

        if (!isBelowPie() && sInstance != null) {
            sInstance.finish();
        }
        // Below Pie the instance has already finished itself, so it is simply forgotten here.
        sInstance = null;

        sIdentifyCallback = null;
    }

    public static void setIdentifyCallback(IdentifyCallback identifyCallback) {
        sIdentifyCallback = identifyCallback;
    }

    public interface IdentifyCallback {
        void onAuthSuccess();

        void onAuthError(int errorCode);

        void onAuthFailed();
    }
}
