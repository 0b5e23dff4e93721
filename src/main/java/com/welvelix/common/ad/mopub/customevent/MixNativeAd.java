/*
 * Native ad object that MixNativeCustomEvent gives MoPub after each successful load. It draws
 * nothing and only relays impressions and clicks, raised by the event's listener, through
 * BaseNativeAd's notify methods.
 */
package com.welvelix.common.ad.mopub.customevent;

import android.view.View;

import com.mopub.nativeads.BaseNativeAd;

public final class MixNativeAd extends BaseNativeAd {

    public MixNativeCustomEvent customEvent;

    public MixNativeAd(MixNativeCustomEvent customEvent) {
        this.customEvent = customEvent;
    }

    @Override
    public final void prepare(View view) {
    }

    @Override
    public final void clear(View view) {
    }

    @Override
    public final void destroy() {
    }

    public final void recordImpression() {
        notifyAdImpressed();
    }

    public final void recordClick() {
        notifyAdClicked();
    }
}
