// Stand-in for the Facebook core SDK (com.facebook.FacebookSdk): only the members the app calls.
// No network, no Graph API.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {

    private static String applicationId;
    private static String clientToken;

    public static void setApplicationId(String id) {
        applicationId = id;
    }

    public static void setClientToken(String token) {
        clientToken = token;
    }

    public static void sdkInitialize(Context context) {
    }
}
