// Stand-in for the Parse Android SDK's ParseInstallation: only the members the app calls. The
// installation lives in memory; saving reaches no server.
package com.parse;

import java.util.HashMap;
import java.util.Map;

public final class ParseInstallation {

    private static ParseInstallation current;

    private final Map<String, Object> values = new HashMap<>();
    private String deviceToken;
    private String pushType;

    private ParseInstallation() {
    }

    public static synchronized ParseInstallation getCurrentInstallation() {
        if (current == null) {
            current = new ParseInstallation();
        }
        return current;
    }

    public void put(String key, Object value) {
        values.put(key, value);
    }

    public String getDeviceToken() {
        return deviceToken;
    }

    public void setDeviceToken(String deviceToken) {
        this.deviceToken = deviceToken;
    }

    public void setPushType(String pushType) {
        this.pushType = pushType;
    }

    public void saveInBackground() {
    }
}
