/*
 * Authenticates the user by fingerprint through FingerprintManagerCompat, with the attempt tied to
 * a cipher that uses a keystore key requiring user authentication. authenticate checks the
 * listener, the hardware and the enrolled fingerprints. It then sets up the AndroidKeyStore, the
 * AES/CBC/PKCS7 cipher and a newly generated "default_key", puts the cipher in encrypt mode, wraps
 * it in a CryptoObject and starts the scan. A single callback object turns the platform results
 * into FingerprintListener calls. cancel raises the cancelled flag before stopping the scan, so
 * the error that cancelling causes is not passed on.
 */
package com.welvelix.common.fingerprint;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;

import androidx.core.hardware.fingerprint.FingerprintManagerCompat;
import androidx.core.os.CancellationSignal;

import com.welvelix.common.ThinkLog;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;

public final class BuiltInFingerprint implements FingerprintAuthenticator {

    private static final ThinkLog logger = ThinkLog.forTag("BuiltInFingerprint");
    private FingerprintManagerCompat fingerprintManager;
    /**
     * Created on the first authenticate and reused afterwards. cancel clears it, so the next
     * authenticate builds a new one.
     */
    private FingerprintManagerCompat.AuthenticationCallback authCallback;
    private Cipher cipher;
    private CancellationSignal cancellationSignal;
    /**
     * Set by cancel and reset by authenticate. The error callback consumes it once to swallow the
     * error caused by cancelling.
     */
    private boolean cancelled = false;
    /**
     * Replaced on every authenticate and cleared by cancel. Callbacks read it at call time, so
     * results go to the most recent listener.
     */
    private FingerprintListener listener;
    private KeyStore keyStore;
    private KeyGenerator keyGenerator;

    /**
     * The manager is built from the application context, and the passed context is not stored.
     */
    public BuiltInFingerprint(Context context) {
        context = context.getApplicationContext();
        fingerprintManager = FingerprintManagerCompat.from(context);
    }

    /**
     * Runs on every authenticate, so each successful attempt generates "default_key" again. Any
     * failing step returns false.
     */
    private boolean initFingerprint() {
        logger.detail("==> initFingerPrint");

        // AndroidKeyStore key generation with KeyGenParameterSpec needs API 23, so older devices
        // always fail here.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M){
            logger.detail("<== initFingerPrint");
            return false;
        }

        try {
            keyStore = KeyStore.getInstance("AndroidKeyStore");
        } catch (KeyStoreException e) {
            logger.error("Failed to get an instance of KeyStore", e);

            return false;
        }


        try {
            cipher = Cipher.getInstance(KeyProperties.KEY_ALGORITHM_AES + "/"
                    + KeyProperties.BLOCK_MODE_CBC + "/"
                    + KeyProperties.ENCRYPTION_PADDING_PKCS7);
        } catch (NoSuchAlgorithmException | NoSuchPaddingException e) {
            logger.error("Failed to get an instance of Cipher", e);

            return false;
        }

        try {
            keyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");
        } catch (NoSuchAlgorithmException |
                NoSuchProviderException e) {
            logger.error("Failed to get an instance of KeyGenerator", e);

            return false;
        }

        return createKey("default_key");
    }

    @TargetApi(23)
    private boolean createKey(String keyName) {
        try {
            // Loading with null initialises the AndroidKeyStore, which needs no stream or
            // password.
            keyStore.load(null);

            // User authentication is required, so the key can be used only after the user
            // authenticates.
            KeyGenParameterSpec.Builder builder = new KeyGenParameterSpec.Builder(keyName, KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                    .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                    .setUserAuthenticationRequired(true)
                    .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // From API 24, enrolling a new fingerprint invalidates the key.
                builder.setInvalidatedByBiometricEnrollment(true);
            }

            keyGenerator.init(builder.build());

            try {
                // Key generation failures are logged separately from the setup failures caught by
                // the outer block. Both cases return false.
                keyGenerator.generateKey();

                return true;

            } catch (Exception e) {
                logger.error("Generate key exception", e);

                return false;
            }
        } catch (Exception e) {
            logger.error(e);

            return false;
        }
    }

    @Override
    public final boolean isHardwareAvailable() {

        try {
            // Any exception from the manager is logged and treated as no hardware.
            return fingerprintManager.isHardwareDetected();

        } catch (Exception e) {
            logger.error(e);
        }

        return false;
    }

    @Override
    public final boolean hasEnrolledFingerprints() {
        return fingerprintManager.hasEnrolledFingerprints();
    }

    @Override
    public final boolean authenticate(FingerprintListener fingerprintListener) {

        // The listener is stored before the null check, so a null argument also clears the
        // previous listener.
        listener = fingerprintListener;

        if (listener == null) {
            logger.detail("FingerprintListener is null");

            return false;
        }

        if (!(fingerprintManager.isHardwareDetected() && fingerprintManager.hasEnrolledFingerprints())) {

            // No hardware and no enrolled fingerprints are both reported with the same code 3 that
            // general authentication errors use below.
            listener.onError(3);

            logger.notice("Fingerprint is not available");

            return false;
        }

        // Setup failures from here on return false without calling the listener, so the return
        // value is the only sign of them.
        if (!initFingerprint()) {
            logger.detail("Init failed.");

            return false;
        }

        // A fresh signal for each attempt. Resetting cancelled keeps an earlier cancel from
        // swallowing this attempt's errors.
        cancellationSignal = new CancellationSignal();
        cancelled = false;
        if (!initCipher(cipher, "default_key")) {

            return false;
        }

        FingerprintManagerCompat.CryptoObject cryptoObject = new FingerprintManagerCompat.CryptoObject(cipher);

        // Because the callback reads the listener field, a reused callback reports to whatever
        // listener was stored last.
        if (authCallback == null) {
            authCallback = new FingerprintManagerCompat.AuthenticationCallback() {
                @Override
                public void onAuthenticationError(int errMsgId, CharSequence errString) {
                    logger.debug("Fingerprint onAuthenticationError, errMsgId: " + errMsgId + ", errString: " + errString);
                    // The error that our own cancel causes is consumed here once, and the flag is
                    // cleared for the next attempt.
                    if (cancelled) {
                        logger.detail("Self cancel");

                        cancelled = false;

                        return;
                    }

                    if (listener != null) {
                        // 7: locked out after too many attempts
                        if (errMsgId == 7) {

                            // Lockout is reported with code 1, and every other error code with 3.
                            listener.onError(1);

                        } else {

                            listener.onError(3);
                        }
                    }
                }

                @Override
                public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
                    logger.debug("Fingerprint onAuthenticationHelp, helpMsgId: " + helpMsgId + ", helpString: " + helpString);

                    if (listener != null) {

                        // Recoverable help messages are also passed to the listener as error code
                        // 3.
                        listener.onError(3);
                    }
                }

                @Override
                public void onAuthenticationSucceeded(FingerprintManagerCompat.AuthenticationResult result) {
                    if (listener != null) {
                        listener.onSuccess();
                    }
                }

                @Override
                public void onAuthenticationFailed() {
                    // Called when a finger was read but not recognised. The scan keeps running
                    // after this.
                    if (listener != null) {
                        listener.onFailure();
                    }
                }
            };
        }

        try {
            // Below API 23, or with no framework manager, nothing is started, yet true is still
            // returned. A null handler makes the framework deliver callbacks on the main looper.
            fingerprintManager.authenticate(cryptoObject, 0 /* flags */, cancellationSignal, authCallback, null);

            // true only means the request was handed to the manager. Results arrive later through
            // authCallback.
            return true;

        } catch (Exception e) {
            logger.error("Fingerprint authenticate failed", e);
        }

        return false;
    }

    /**
     * The cipher parameter shadows the field. A missing keystore, a missing cipher, an absent key
     * or a failed init all give false.
     */
    private boolean initCipher(Cipher cipher, String keyName) {
        if (keyStore == null || cipher == null) {

            return false;
        }

        try {
            keyStore.load(null);

            // The key is read with no password. Encrypt mode with CBC lets the cipher pick its own
            // IV.
            cipher.init(Cipher.ENCRYPT_MODE, (SecretKey) keyStore.getKey(keyName, null));

            return true;
        } catch (Exception e) {
            logger.error("Failed to init Cipher", e);

            return false;
        }
    }

    @Override
    public final void cancel() {

        // cancelled is set before the signal is cancelled, so the resulting error callback sees
        // it. Nulling the signal makes a second cancel skip this block.
        if (cancellationSignal != null) {
            cancelled = true;
            try {
                cancellationSignal.cancel();
            } catch (Exception e) {
                logger.error("Failed to cancel fingerprint", e);
            }
            cancellationSignal = null;
        }

        // Any later callback from the old scan finds no listener and delivers nothing.
        authCallback = null;
        listener = null;
    }


}
