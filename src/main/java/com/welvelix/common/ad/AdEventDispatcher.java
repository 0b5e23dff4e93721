/*
 * Fans out ad presenter lifecycle events to a list of listeners. It implements AdPresenterListener
 * itself, and each callback passes the same entity to every listener in list order. One lazily
 * created instance is shared across the process.
 */
package com.welvelix.common.ad;

import com.welvelix.common.ad.model.AdPresenterEntity;

import java.util.ArrayList;
import java.util.List;

public final class AdEventDispatcher implements AdPresenterListener {
    /**
     * Package-visible and iterated directly on every event. It must not be changed while an event
     * is being forwarded, or the ArrayList iterator throws ConcurrentModificationException.
     */
    List<AdPresenterListener> listeners = new ArrayList<>();

    private static AdEventDispatcher instance;

    /**
     * Creates the single instance on the first call, locking on AdManager.class while creating it.
     */
    public static AdEventDispatcher getInstance() {
        if (instance == null) {
            synchronized (AdManager.class) {
                if (instance == null) {
                    instance = new AdEventDispatcher();
                }
            }
        }
        return instance;
    }

    private AdEventDispatcher() {
    }


    @Override
    public final void onAdLoading(AdPresenterEntity presenterEntity) {
        for (AdPresenterListener adPresenterListener : listeners) {
            adPresenterListener.onAdLoading(presenterEntity);
        }
    }

    @Override
    public final void onAdLoaded(AdPresenterEntity presenterEntity) {
        for (AdPresenterListener adPresenterListener : listeners) {
            adPresenterListener.onAdLoaded(presenterEntity);
        }
    }

    @Override
    public final void onAdShown(AdPresenterEntity presenterEntity) {
        for (AdPresenterListener adPresenterListener : listeners) {
            adPresenterListener.onAdShown(presenterEntity);
        }
    }

    @Override
    public final void onAdClicked(AdPresenterEntity presenterEntity) {
        for (AdPresenterListener adPresenterListener : listeners) {
            adPresenterListener.onAdClicked(presenterEntity);
        }
    }

    @Override
    public final void onAdClosed(AdPresenterEntity presenterEntity) {
        for (AdPresenterListener adPresenterListener : listeners) {
            adPresenterListener.onAdClosed(presenterEntity);
        }
    }

    @Override
    public final void onAdRequest(AdPresenterEntity presenterEntity) {
        for (AdPresenterListener adPresenterListener : listeners) {
            adPresenterListener.onAdRequest(presenterEntity);
        }
    }

}
