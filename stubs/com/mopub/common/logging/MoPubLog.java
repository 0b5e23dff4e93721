// Stand-in for the MoPub SDK (5.x API): only the members the project calls. No network, no
// mediation: nothing calls the custom events, and no consent dialog is ever needed.
package com.mopub.common.logging;

public final class MoPubLog {

    public interface MPLogEventType {
    }

    public enum AdLogEvent implements MPLogEventType {
        LOAD_ATTEMPTED, LOAD_SUCCESS, LOAD_FAILED, SHOW_ATTEMPTED, SHOW_SUCCESS, SHOW_FAILED, CLICKED, CUSTOM
    }

    public enum AdapterLogEvent implements MPLogEventType {
        LOAD_ATTEMPTED, SHOW_ATTEMPTED
    }

    private MoPubLog() {
    }

    public static void log(MPLogEventType logEventType, Object... args) {
    }

    public static void log(String identifier, MPLogEventType logEventType, Object... args) {
    }
}
