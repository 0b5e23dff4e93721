package com.welvelix.common.ad.mopub;

import java.util.ArrayList;
import java.util.List;

/**
 * Process-wide list of the renderer factories that MoPub native requests register.
 */
public final class MopubAdManager {

    private static MopubAdManager instance;

    public final List<MopubAdRendererFactory> rendererFactories = new ArrayList<>();

    private MopubAdManager() {
    }

    public static synchronized MopubAdManager getInstance() {
        if (instance == null) {
            instance = new MopubAdManager();
        }
        return instance;
    }
}
