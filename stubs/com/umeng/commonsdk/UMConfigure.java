// Stand-in for Umeng's common SDK setup: only the member the app calls. Does nothing.
package com.umeng.commonsdk;

import android.content.Context;

public final class UMConfigure {

    public static void init(Context context, String appKey, String channel, int deviceType, String pushSecret) {
    }
}
