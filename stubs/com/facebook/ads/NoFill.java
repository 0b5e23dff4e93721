// Stand-in for the Facebook Audience Network SDK (com.facebook.ads, 5.x API): only the members the
// ad providers call. No network: every load is answered "no fill" on the main looper.
package com.facebook.ads;

import android.os.Handler;
import android.os.Looper;

/** Answers a load request with onError(NO_FILL) on the main looper, to whatever listener is set then. */
final class NoFill {

    interface ListenerSource {
        AdListener currentListener();
    }

    private NoFill() {
    }

    static void post(final Ad ad, final ListenerSource source) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                AdListener listener = source.currentListener();
                if (listener != null) {
                    listener.onError(ad, AdError.NO_FILL);
                }
            }
        });
    }
}
