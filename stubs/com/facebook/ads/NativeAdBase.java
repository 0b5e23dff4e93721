// Stand-in for the Facebook Audience Network SDK (com.facebook.ads, 5.x API): only the members the
// ad providers call. No network: every load is answered "no fill" on the main looper.
package com.facebook.ads;

public abstract class NativeAdBase implements Ad {

    private NativeAdListener adListener;

    NativeAdBase() {
    }

    public void setAdListener(NativeAdListener listener) {
        adListener = listener;
    }

    public void loadAd() {
        NoFill.post(this, () -> adListener);
    }

    public void destroy() {
        adListener = null;
    }

    public Object getAdIcon() {
        return null;
    }

    public boolean isAdInvalidated() {
        return false;
    }

    public void unregisterView() {
    }

    public String getAdvertiserName() {
        return null;
    }

    public String getAdBodyText() {
        return null;
    }

    public String getAdSocialContext() {
        return null;
    }

    public String getAdCallToAction() {
        return null;
    }

    public String getAdChoicesLinkUrl() {
        return null;
    }
}
