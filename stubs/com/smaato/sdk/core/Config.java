// Stand-in for the Smaato NextGen SDK: only the members the ad providers call. No network: every
// load is answered "no ad available" on the main looper.
package com.smaato.sdk.core;

import com.smaato.sdk.core.log.LogLevel;

public final class Config {

    private Config() {
    }

    public static ConfigBuilder builder() {
        return new ConfigBuilder();
    }

    public static final class ConfigBuilder {

        ConfigBuilder() {
        }

        public ConfigBuilder setLogLevel(LogLevel logLevel) {
            return this;
        }

        public ConfigBuilder setHttpsOnly(boolean httpsOnly) {
            return this;
        }

        public Config build() {
            return new Config();
        }
    }
}
