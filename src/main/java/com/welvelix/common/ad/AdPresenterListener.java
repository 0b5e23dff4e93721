/*
 * Callback contract for ad presenter lifecycle events (request, loading, loaded, shown, clicked
 * and closed), each reported with the presenter's entity.
 */
package com.welvelix.common.ad;

import com.welvelix.common.ad.model.AdPresenterEntity;

public interface AdPresenterListener {
    void onAdLoading(AdPresenterEntity presenterEntity);

    void onAdLoaded(AdPresenterEntity presenterEntity);

    void onAdShown(AdPresenterEntity presenterEntity);

    void onAdClicked(AdPresenterEntity presenterEntity);

    void onAdClosed(AdPresenterEntity presenterEntity);

    void onAdRequest(AdPresenterEntity presenterEntity);
}
