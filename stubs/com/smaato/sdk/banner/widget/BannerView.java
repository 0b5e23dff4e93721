// Stand-in for the Smaato NextGen SDK: only the members the ad providers call. No network: every
// load is answered "no ad available" on the main looper.
package com.smaato.sdk.banner.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import com.smaato.sdk.banner.ad.BannerAdSize;

public class BannerView extends FrameLayout {

    private EventListener eventListener;

    public BannerView(Context context) {
        super(context);
    }

    public void setEventListener(EventListener listener) {
        eventListener = listener;
    }

    public void loadAd(String adSpaceId, BannerAdSize bannerAdSize) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                EventListener listener = eventListener;
                if (listener != null) {
                    listener.onAdFailedToLoad(BannerView.this, BannerError.NO_AD_AVAILABLE);
                }
            }
        });
    }

    public void destroy() {
        eventListener = null;
    }

    public interface EventListener {

        void onAdLoaded(BannerView bannerView);

        void onAdFailedToLoad(BannerView bannerView, BannerError bannerError);

        void onAdImpression(BannerView bannerView);

        void onAdClicked(BannerView bannerView);

        void onAdTTLExpired(BannerView bannerView);
    }
}
