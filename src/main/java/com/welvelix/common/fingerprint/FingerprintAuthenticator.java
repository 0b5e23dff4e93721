/*
 * Contract for fingerprint authentication: availability checks, starting a scan with a listener,
 * and cancelling it.
 */
package com.welvelix.common.fingerprint;

public interface FingerprintAuthenticator {

    boolean isHardwareAvailable();

    boolean hasEnrolledFingerprints();

    boolean authenticate(FingerprintListener fingerprintResult);

    void cancel();

}
