// Stand-in for the Smaato NextGen SDK: only the members the ad providers call. No network: every
// load is answered "no ad available" on the main looper.
package com.smaato.sdk.core.log;

public enum LogLevel {
    DEBUG, INFO, WARNING, ERROR
}
