// Stand-in for the AdColony SDK (4.1.x API): only the members the ad providers call. No network:
// every request is answered onRequestNotFilled on the main looper.
package com.adcolony.sdk;

import android.content.Context;
import android.widget.FrameLayout;

public class AdColonyAdView extends FrameLayout {

    AdColonyAdView(Context context) {
        super(context);
    }

    public void destroy() {
    }
}
