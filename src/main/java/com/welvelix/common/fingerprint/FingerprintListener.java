package com.welvelix.common.fingerprint;

/**
 * Outcome of one FingerprintAuthenticator.authenticate attempt.
 */
public interface FingerprintListener {

    void onSuccess();

    /**
     * A finger was read but not recognised; the attempt goes on.
     */
    void onFailure();

    /**
     * 1: locked out after too many attempts; 3: any other error, or fingerprints unavailable.
     */
    void onError(int errorCode);
}
