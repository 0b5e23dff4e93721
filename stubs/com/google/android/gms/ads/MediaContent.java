// Stand-in for Google Mobile Ads' com.google.android.gms.ads.MediaContent: only the member the
// project calls. No ad is ever loaded, so nothing returns one.
package com.google.android.gms.ads;

public interface MediaContent {

    float getAspectRatio();
}
