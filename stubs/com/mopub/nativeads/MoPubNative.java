// Stand-in for the MoPub SDK (5.x API): only the members the project calls. No network, no
// mediation: nothing calls the custom events, and no consent dialog is ever needed.
// Every request is answered onNativeFail(NETWORK_NO_FILL) on the main looper.
package com.mopub.nativeads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class MoPubNative {

    private MoPubNativeNetworkListener networkListener;

    public MoPubNative(Context context, String adUnitId, MoPubNativeNetworkListener networkListener) {
        this.networkListener = networkListener;
    }

    public void registerAdRenderer(MoPubAdRenderer moPubAdRenderer) {
    }

    public void makeRequest() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                MoPubNativeNetworkListener listener = networkListener;
                if (listener != null) {
                    listener.onNativeFail(NativeErrorCode.NETWORK_NO_FILL);
                }
            }
        });
    }

    public void destroy() {
        networkListener = null;
    }

    public interface MoPubNativeNetworkListener {

        void onNativeLoad(NativeAd nativeAd);

        void onNativeFail(NativeErrorCode errorCode);
    }
}
