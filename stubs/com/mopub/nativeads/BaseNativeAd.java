// Stand-in for the MoPub SDK (5.x API): only the members the project calls. No network, no
// mediation: nothing calls the custom events, and no consent dialog is ever needed.
package com.mopub.nativeads;

import android.view.View;

public abstract class BaseNativeAd {

    public abstract void prepare(View view);

    public abstract void clear(View view);

    public abstract void destroy();

    protected void notifyAdImpressed() {
    }

    protected void notifyAdClicked() {
    }
}
