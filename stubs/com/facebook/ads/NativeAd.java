// Stand-in for the Facebook Audience Network SDK (com.facebook.ads, 5.x API): only the members the
// ad providers call. No network: every load is answered "no fill" on the main looper.
package com.facebook.ads;

import android.content.Context;
import android.view.View;

import java.util.List;

public class NativeAd extends NativeAdBase {

    public NativeAd(Context context, String placementId) {
    }

    public void registerViewForInteraction(View view, MediaView mediaView, AdIconView adIconView, List<View> clickableViews) {
    }
}
