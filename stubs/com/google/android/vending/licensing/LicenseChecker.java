// Stand-in for Google Play Licensing (LVL): the licence check against the Play licensing server, which can't
// be had here. It always refuses: every checkAccess is answered dontAllow(Policy.RETRY), never allow.
package com.google.android.vending.licensing;

import android.content.Context;

public class LicenseChecker {
    public LicenseChecker(Context context, Policy policy, String encodedPublicKey) {
    }

    public synchronized void checkAccess(LicenseCheckerCallback callback) {
        callback.dontAllow(Policy.RETRY);
    }

    public synchronized void onDestroy() {
    }
}
