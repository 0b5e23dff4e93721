/*
 * Keeps one native or banner presenter per placement id, so an ad can be loaded ahead of time and
 * handed over later. preload does nothing when the placement already has a presenter that is
 * loading or loaded. Otherwise it gets a presenter from AdManager, attaches a PreloadCallback,
 * starts the load and stores the presenter under the entity's placementId. popPresenter hands a
 * stored presenter to the caller, and destroyPresenter tears it down; both remove the entry. Every
 * read or write of the map happens inside a lock on the map itself.
 */
package com.welvelix.common.ad;

import android.content.Context;

import com.welvelix.common.ThinkLog;
import com.welvelix.common.ad.model.AdPresenterEntity;
import com.welvelix.common.ad.presenter.AdPresenter;
import com.welvelix.common.ad.presenter.AdPresenter2;
import com.welvelix.common.ad.presenter.listener.NativeListenerAdapter;

import java.util.Hashtable;
import java.util.Map;

public class AdPreloadController {
    /**
     * Lazily created singleton; getInstance checks for null before and inside the class lock, so
     * concurrent first calls create only one controller.
     */
    private static AdPreloadController instance;
    private static ThinkLog log = ThinkLog.forTag("NativeBannerAdPreloadController");
    /**
     * Keyed by placementId. preload replaces an entry only when the stored presenter is neither
     * loading nor loaded.
     */
    private final Map<String, AdPresenter2> presenters = new Hashtable<>();
    /**
     * Optional and package-visible; when null, preload progress is simply not reported.
     */
    AdVendorListener listener;

    private AdPreloadController() {
    }

    public static AdPreloadController getInstance() {
        if (instance == null) {
            synchronized (AdPreloadController.class) {
                if (instance == null)
                    instance = new AdPreloadController();
            }
        }
        return instance;
    }

    public final boolean preload(Context context, AdPresenterEntity entity){
        // A false result means no new load was started, either because one is running or because a
        // finished ad is waiting to be popped.
        if (isPreloading(entity)) {
            log.detail(entity + " is preloading, cancel current preload");
            return false;
        }
        if (isPreloaded(entity)) {
            log.detail(entity + " is preloaded, cancel current preload");
            return false;
        }
        AdPresenter2 presenter = AdManager.getInstance().getOrCreateNativeAndBannerPresenter(context.getApplicationContext(), entity, false);
        if (presenter == null) {
            log.debug("Cannot create AdPresenter for preload. AdPresenterEntity: " + entity);
            return false;
        }
        // The callback is attached before load so that error and loaded events reach
        // PreloadCallback.
        presenter.callback = new PreloadCallback(context, entity);
        presenter.load(context.getApplicationContext());
        synchronized (presenters) {
            presenters.put(entity.placementId, presenter);
        }
        if (listener != null) {
            listener.onPreloading(entity.placementId);
        }
        return true;
    }

    public final boolean isPreloading(AdPresenterEntity adUnit) {
        synchronized (presenters) {
            AdPresenter presenter = presenters.get(adUnit.placementId);
            return presenter != null && presenter.loading;
        }
    }

    public final boolean isPreloaded(AdPresenterEntity adUnit) {
        synchronized (presenters) {
            AdPresenter2 presenter = presenters.get(adUnit.placementId);
            return presenter != null && presenter.isLoaded();
        }
    }

    /**
     * Removes the presenter without destroying it, so the caller becomes responsible for it;
     * returns null when nothing is stored for the id.
     */
    public final AdPresenter2 popPresenter(String adUnitId) {
        synchronized (presenters) {
            AdPresenter2 presenter = presenters.get(adUnitId);
            if (presenter == null) {
                return null;
            }
            presenters.remove(adUnitId);
            log.detail("Pop up ad presenter: " + adUnitId);
            return presenter;
        }
    }

    /**
     * Destroys the presenter with the application context and removes it; returns the destroyed
     * presenter, or null if none was stored.
     */
    public final AdPresenter2 destroyPresenter(Context context, String adUnitId) {
        synchronized (presenters) {
            AdPresenter2 presenter = presenters.get(adUnitId);
            if (presenter == null) {
                return null;
            }
            presenter.destroy(context.getApplicationContext());
            presenters.remove(adUnitId);
            return presenter;
        }
    }

    /**
     * Non-static inner class, so it reaches the enclosing controller's listener and
     * destroyPresenter.
     */
    final class PreloadCallback extends NativeListenerAdapter {
        private Context context;
        private AdPresenterEntity adEntity;
        PreloadCallback(Context context, AdPresenterEntity entity) {
            this.context = context;
            this.adEntity = entity;
        }
        @Override
        public void onAdError() {
            log.debug("Failed to preload ad");
            // Removing the failed presenter lets a later preload for the same placement create a
            // fresh one.
            destroyPresenter(context, adEntity.placementId);
            if (listener != null) {
                listener.onPreloadFailed(adEntity.placementId);
            }
        }

        @Override
        public void onAdLoaded(String providerType) {
            log.detail("onAdLoaded");
            if (listener != null) {
                // The loaded presenter stays in the map until popPresenter or destroyPresenter
                // takes it out.
                listener.onPreloaded(adEntity.placementId);
            }
        }
    }
}
