// Stand-in for the Smaato NextGen SDK: only the members the ad providers call. No network: every
// load is answered "no ad available" on the main looper.
package com.smaato.sdk.core;

import android.app.Application;

public final class SmaatoSdk {

    private SmaatoSdk() {
    }

    public static void init(Application application, Config config, String publisherId) {
    }
}
