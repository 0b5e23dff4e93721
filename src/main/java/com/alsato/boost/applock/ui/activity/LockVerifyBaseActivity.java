/*
 * Base for lock verification screens; subclasses provide the content view and call
 * unlockAndProceed when their own input is correct. onCreate reads the "purpose", "data" and
 * "stop_fingerprint" extras. If fingerprint unlock is enabled, onStart registers a fingerprint
 * listener 500 ms later, and onStop cancels that registration. A success runs unlockAndProceed,
 * which acts on the purpose: 1 opens the app lock main page, 2 the settings, 3 removes the package
 * given in "data" from the lock, and 4 calls markPassLock for AppLockBaseActivity. finish is
 * overridden so that for purpose 4 without an unlock it opens MainActivity and does not close this
 * screen.
 */
package com.alsato.boost.applock.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Toast;

import com.alsato.boost.applock.business.AppLockManager;
import com.alsato.boost.applock.business.LockModeManager;
import com.alsato.boost.applock.config.LockConfig;
import com.alsato.boost.common.ui.activity.BaseActivity;
import com.alsato.boost.main.ui.activity.MainActivity;
import com.alsato.boost.prime.R;
import com.welvelix.common.ThinkLog;
import com.welvelix.common.fingerprint.FingerprintListener;

public abstract class LockVerifyBaseActivity extends BaseActivity {

    private static final ThinkLog LOG = ThinkLog.getLogger(LockVerifyBaseActivity.class);

    /**
     * Defaults to 1, the main-page purpose, when the intent has no "purpose" extra.
     */
    private int mPurpose = 1;
    /**
     * Package name removed from the lock for purpose 3; null when there is no "data" extra.
     */
    private String mLockData;
    private boolean mEnableFingerprint = false;
    private boolean mStopFingerprintWhenStop = true;
    /**
     * Set by unlockAndProceed; finish reads it to decide whether to close normally.
     */
    private boolean mUnlocked = false;
    /**
     * A single handler lets onStop remove the delayed listener registration with
     * removeCallbacksAndMessages.
     */
    private final Handler mHandler = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mEnableFingerprint = LockConfig.isFingerprintUnlockEnabled(this);

        mPurpose = getIntent().getIntExtra("purpose", 1);
        mLockData = getIntent().getStringExtra("data");
        mStopFingerprintWhenStop = getIntent().getBooleanExtra("stop_fingerprint", true);
    }

    @Override
    public void onStart() {
        super.onStart();

        if(mEnableFingerprint) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    LOG.detail("Fingerprint startIdentify");
                    final LockModeManager lockModeManager = LockModeManager.getInstance(LockVerifyBaseActivity.this);
                    // Clearing first drops any listener left over from an earlier start, so only
                    // one is active.
                    lockModeManager.clear();

                    lockModeManager.addListener(new FingerprintListener() {
                        @Override
                        public void onSuccess() {
                            // mUnlocked is already true when finish runs, so finish closes the
                            // screen normally for every purpose.
                            unlockAndProceed();
                            finish();
                        }

                        @Override
                        public void onFailure() {
                            Animation shake = AnimationUtils.loadAnimation(LockVerifyBaseActivity.this, R.anim.ag);
                            getContentView().startAnimation(shake);
                        }

                        @Override
                        public void onError(int errorNumber) {
                            // Only error code 1 shows a message; all other codes are ignored.
                            if (errorNumber == 1) {
                                Toast.makeText(LockVerifyBaseActivity.this, getString(R.string.a5i), Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }
            }, 500);
        }
    }

    @Override
    public void onStop() {
        // Removes a registration that has not run yet, so no listener is added after the screen
        // has stopped.
        mHandler.removeCallbacksAndMessages(null);
        // With the "stop_fingerprint" extra set to false, the listener stays registered while the
        // screen is stopped.
        if (mStopFingerprintWhenStop && mEnableFingerprint) {
            LockModeManager.getInstance(this).clear();
        }
        super.onStop();
    }

    @Override
    public void finish() {
        // For purpose 4 without an unlock, super.finish is not called, so leaving this screen
        // opens MainActivity and does not uncover the activity that asked for the lock.
        if (!mUnlocked && mPurpose == 4) {
            Intent mainActivityIntent = new Intent(this, MainActivity.class);
            mainActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mainActivityIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(mainActivityIntent);
        } else {
            super.finish();
        }
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        View contentView = getContentView();

        // INVISIBLE keeps the view's layout space
        contentView.setVisibility(mEnableFingerprint ? View.VISIBLE : View.INVISIBLE);
    }

    protected abstract View getContentView();

    protected final void unlockAndProceed() {
        // Set first so that the finish call after it closes this screen and does not redirect.
        mUnlocked = true;

        if (mEnableFingerprint) {
            LockModeManager.getInstance(LockVerifyBaseActivity.this).clear();
        }

        if (mPurpose == 1) {
            Intent intent = new Intent(this, AppLockMainActivity.class);
            startActivity(intent);
        } else if (mPurpose == 2) {
            Intent intent = new Intent(this, AppLockSettingsActivity.class);
            startActivity(intent);
        } else if (mPurpose == 3) {
            // Toast R.string.a51 is shown after removePackage returns; the code does not check a
            // result.
            AppLockManager.getInstance(this).removePackage(mLockData);
            Toast.makeText(this, R.string.a51, Toast.LENGTH_SHORT).show();
        } else if (mPurpose == 4) {
            // Nothing is started for purpose 4; the locked activity clears its needToLock on its
            // next onStart.
            AppLockBaseActivity.markPassLock();
        }
    }

}
