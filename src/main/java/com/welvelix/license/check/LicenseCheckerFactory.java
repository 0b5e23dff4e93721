/*
 * Lazily builds one shared LicenseCheckerImpl under a class lock; later calls return it and ignore
 * their context argument.
 */
package com.welvelix.license.check;

import android.content.Context;

public class LicenseCheckerFactory {
    private static LicenseChecker sInstance;

    public static LicenseChecker getInstance(Context context) {
        if (sInstance == null) {
            synchronized (LicenseCheckerFactory.class) {
                if (sInstance == null) {
                    sInstance = new LicenseCheckerImpl(context);
                }
            }
        }
        return sInstance;
    }
}
