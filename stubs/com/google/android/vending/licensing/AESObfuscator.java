// Stand-in for Google Play Licensing (LVL): the obfuscator the app hands its policy. It keeps nothing, since
// the stand-in LicenseChecker stores no licence response.
package com.google.android.vending.licensing;

public class AESObfuscator implements Obfuscator {
    public AESObfuscator(byte[] salt, String applicationId, String deviceId) {
    }
}
