// Stand-in for Google Play Licensing (LVL): the obfuscator type the policy takes (see LicenseChecker).
package com.google.android.vending.licensing;

public interface Obfuscator {
}
