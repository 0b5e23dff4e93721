package com.welvelix.common.ad.presenter;

/**
 * Kind of ad presenter. The type name is the key of the type in "ads.Config" (e.g. MVPEnabled).
 */
public enum AdType {
    Interstitial("Interstitial"),
    NativeAndBanner("NativeAndBanner"),
    Splash("Splash");

    public final String typeName;

    AdType(String typeName) {
        this.typeName = typeName;
    }
}
