// Stand-in for the Kochava attribution SDK's com.kochava.base.Tracker (not served by Maven
// Central): only the calls MainApplication makes; nothing is tracked and nothing is sent.
package com.kochava.base;

import android.content.Context;

public final class Tracker {

    private Tracker() {
    }

    public static void configure(Configuration configuration) {
    }

    public static final class Configuration {
        public Configuration(Context context) {
        }

        public Configuration setAppGuid(String appGuid) {
            return this;
        }
    }
}
