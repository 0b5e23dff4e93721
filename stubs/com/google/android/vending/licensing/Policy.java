// Stand-in for Google Play Licensing (LVL, com.google.android.vending.licensing): the policy type and its
// response codes. The stand-in LicenseChecker always refuses.
package com.google.android.vending.licensing;

public interface Policy {
    int LICENSED = 0x0100;
    int NOT_LICENSED = 0x0231;
    int RETRY = 0x0123;
}
