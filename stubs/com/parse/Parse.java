// Stand-in for the Parse Android SDK: only the members the app calls. No server is contacted.
package com.parse;

import android.content.Context;

public final class Parse {

    private static Configuration configuration;

    public static void initialize(Configuration config) {
        configuration = config;
    }

    public static final class Configuration {
        final Context context;
        final String applicationId;
        final String server;

        private Configuration(Builder builder) {
            context = builder.context;
            applicationId = builder.applicationId;
            server = builder.server;
        }

        public static final class Builder {
            private final Context context;
            private String applicationId;
            private String server;

            public Builder(Context context) {
                this.context = context;
            }

            public Builder applicationId(String applicationId) {
                this.applicationId = applicationId;
                return this;
            }

            public Builder server(String server) {
                this.server = server;
                return this;
            }

            public Configuration build() {
                return new Configuration(this);
            }
        }
    }
}
