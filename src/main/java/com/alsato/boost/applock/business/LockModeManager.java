/*
 * Wraps one BuiltInFingerprint for the whole process: addListener starts an authentication that
 * reports to the given listener, clear cancels it, and isReady tells whether fingerprint unlock
 * can be offered at all.
 */
package com.alsato.boost.applock.business;

import android.annotation.SuppressLint;
import android.content.Context;

import com.welvelix.common.fingerprint.BuiltInFingerprint;
import com.welvelix.common.fingerprint.FingerprintAuthenticator;
import com.welvelix.common.fingerprint.FingerprintListener;

public class LockModeManager {

    @SuppressLint("StaticFieldLeak")
    private static LockModeManager instance;

    private Context context;
    private FingerprintAuthenticator delegate;

    public static LockModeManager getInstance(Context context) {
        if (instance == null) {
            synchronized (LockModeManager.class) {
                if (instance == null) {
                    instance = new LockModeManager(context);
                }
            }
        }
        return instance;
    }

    private LockModeManager(Context context) {
        this.context = context.getApplicationContext();
        this.delegate = new BuiltInFingerprint(context.getApplicationContext());
    }

    /**
     * Each call starts an authentication on the delegate with this listener, and clear cancels it.
     */
    public final void addListener(FingerprintListener fingerprintListener) {
        this.delegate.authenticate(fingerprintListener);
    }

    public final void clear() {
        this.delegate.cancel();
    }

    /**
     * True only when the hardware is available and at least one fingerprint is enrolled; the
     * enrollment check is skipped when the hardware is missing.
     */
    public final boolean isReady() {
        boolean hardwareAvailable;
        boolean ready = true;
        if (this.delegate.isHardwareAvailable()) {
            hardwareAvailable = true;
        } else {
            hardwareAvailable = false;
        }
        if (!hardwareAvailable || !this.delegate.hasEnrolledFingerprints()) {
            ready = false;
        }
        return ready;
    }
}
