// Stand-in for the Parse Android SDK's ParsePush: only the members the app calls. Channel changes
// reach no server.
package com.parse;

public final class ParsePush {

    public static void subscribeInBackground(String channel) {
    }

    public static void unsubscribeInBackground(String channel) {
    }
}
