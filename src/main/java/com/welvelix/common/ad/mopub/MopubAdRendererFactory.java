package com.welvelix.common.ad.mopub;

import com.mopub.nativeads.MoPubAdRenderer;
import com.welvelix.common.ad.model.AdRendererConfig;

/**
 * Makes a MoPub renderer for one native layout. Vendor factories register theirs with
 * MopubAdManager, and MopubNativeAdProvider asks each of them on every request.
 */
public abstract class MopubAdRendererFactory {

    public abstract MoPubAdRenderer createRenderer(int layoutId, AdRendererConfig viewIdHolder, boolean bindFacebookAdChoiceView);
}
