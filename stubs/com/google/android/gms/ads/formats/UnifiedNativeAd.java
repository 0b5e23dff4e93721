// Stand-in for Google Mobile Ads' com.google.android.gms.ads.formats.UnifiedNativeAd: only the
// member the project calls. No ad is ever loaded, so no instance exists.
package com.google.android.gms.ads.formats;

import com.google.android.gms.ads.MediaContent;

public abstract class UnifiedNativeAd {

    public abstract MediaContent getMediaContent();
}
