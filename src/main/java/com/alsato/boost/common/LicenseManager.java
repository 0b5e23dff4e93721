package com.alsato.boost.common;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.vending.licensing.LicenseChecker;
import com.google.android.vending.licensing.LicenseCheckerCallback;

/**
 * The Play licensing (LVL) check of this install. The caller builds the {@link #checker} and runs
 * it with a {@link CheckCallback}, which reports the answer on the main thread.
 */
public final class LicenseManager {

    /**
     * Salt of the obfuscator that keeps the cached licensing answer.
     */
    public static final byte[] SALT = new byte[]{
            -46, 65, 30, -128, -103, -57, 74, -64, 51, 88, -95, -45, 77, -117, -36, -113, -11, 32, -64, 89
    };

    public final Context context;
    public LicenseChecker checker;

    public LicenseManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public interface LicenseResultListener {
        /**
         * @param responseCode one of {@link LicenseResultCode}
         * @param reason       the licensing policy's reason, or the error code
         */
        void onResult(int responseCode, int reason);
    }

    public static final class LicenseResultCode {
        public static final int LICENSED = 0;
        public static final int APP_NOT_LICENSED = 1;
        public static final int APPLICATION_ERROR = 2;

        private LicenseResultCode() {
        }
    }

    /**
     * Turns the LVL answer, which comes on a background thread, into a result on the main thread.
     */
    public static final class CheckCallback implements LicenseCheckerCallback {
        final LicenseManager manager;
        private final LicenseResultListener listener;
        private final Handler handler = new Handler(Looper.getMainLooper());

        public CheckCallback(LicenseManager manager, LicenseResultListener listener) {
            this.manager = manager;
            this.listener = listener;
        }

        @Override
        public void allow(int reason) {
            post(LicenseResultCode.LICENSED, reason);
        }

        @Override
        public void dontAllow(int reason) {
            post(LicenseResultCode.APP_NOT_LICENSED, reason);
        }

        @Override
        public void applicationError(int errorCode) {
            post(LicenseResultCode.APPLICATION_ERROR, errorCode);
        }

        private void post(int responseCode, int reason) {
            handler.post(() -> listener.onResult(responseCode, reason));
        }
    }
}
