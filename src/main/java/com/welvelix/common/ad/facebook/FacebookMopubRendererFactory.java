/*
 * Supplies MoPub with a Facebook-specific native ad renderer. createRenderer only wraps its three
 * arguments in a ThFacebookMopubAdRendor, which does all the rendering.
 */
package com.welvelix.common.ad.facebook;

import com.mopub.nativeads.MoPubAdRenderer;
import com.mopub.nativeads.ThFacebookMopubAdRendor;
import com.welvelix.common.ad.model.AdRendererConfig;
import com.welvelix.common.ad.mopub.MopubAdRendererFactory;

public final class FacebookMopubRendererFactory extends MopubAdRendererFactory {

    @Override
    public MoPubAdRenderer createRenderer(int providerId, AdRendererConfig map, boolean bindFacebookAdChoiceView) {
        return new ThFacebookMopubAdRendor(providerId, map, bindFacebookAdChoiceView);
    }

}
