/*
 * Keeps at most one interstitial presenter per displayName in each of two maps: loaded and waiting
 * to be shown, and shown and waiting to close. loadAd replaces any presenter already loaded under
 * the name, creates a new one through AdManager and starts loading it. showAd moves a loaded
 * presenter to the shown map. Each presenter gets a PresenterCallback that destroys it when
 * loading fails or the ad closes, but only if the map still holds that same instance. One instance
 * is shared across the process and keeps only the application context.
 */
package com.welvelix.common.ad;

import android.annotation.SuppressLint;
import android.content.Context;

import com.welvelix.common.ThinkLog;
import com.welvelix.common.ad.model.AdPresenterEntity;
import com.welvelix.common.ad.presenter.InterstitialAdPresenter;
import com.welvelix.common.ad.presenter.listener.BannerListenerAdapter;

import java.util.HashMap;
import java.util.Map;

public class InterstitialAdController {

    private static final ThinkLog logger = ThinkLog.forTag("InterstitialAdController");

    // Loaded adPresenter
    private final Map<String, InterstitialAdPresenter> loadedPresenters = new HashMap<>();
    /**
     * Presenters that have been shown and wait for onAdClosed to remove and destroy them.
     */
    private final Map<String, InterstitialAdPresenter> shownPresenters = new HashMap<>();

    /**
     * Holds the application context, so the static instance does not keep the caller's context.
     */
    private Context context;

    @SuppressLint("StaticFieldLeak")
    private static InterstitialAdController instance;

    /**
     * The context argument is used only on the first call; later calls return the existing
     * instance.
     */
    public static InterstitialAdController getInstance(Context context) {
        if (instance == null) {
            synchronized (InterstitialAdController.class) {
                if (instance == null) {
                    instance = new InterstitialAdController(context);
                }
            }
        }
        return instance;
    }

    private InterstitialAdController(Context context) {
        this.context = context.getApplicationContext();
    }

    public final boolean loadAd(AdPresenterEntity entity) {
        logger.detail("loadAd, adPresenter:" + entity);

        // Cancel current presenter
        InterstitialAdPresenter existedPresenter = loadedPresenters.get(entity.displayName);
        if (existedPresenter != null) {
            // Detaching the callback first keeps the old presenter's later events from reaching
            // this controller and touching the maps.
            existedPresenter.callback = null;
            existedPresenter.destroy(context);
            loadedPresenters.remove(entity.displayName);
        }

        InterstitialAdPresenter adPresenter = AdManager.getInstance().createPresenter(
                    this.context, entity);
        if (adPresenter == null) {
            logger.debug("Create adPresenter failed, adPresenterEntity:" + entity);
            return false;
        }
        // The callback holds this exact presenter, so destroyPresenter can tell it apart from a
        // replacement stored under the same name.
        adPresenter.callback = new PresenterCallback(adPresenter);
        adPresenter.load(this.context);
        putPresenter(entity.displayName, adPresenter);

        return true;
    }

    /**
     * Shows with the caller's context but updates the entity with the application context. Returns
     * false if nothing is loaded under the name or loading has not finished; a presenter that is
     * not yet loaded stays in the loaded map.
     */
    public final boolean showAd(AdPresenterEntity entity, Context context) {
        logger.detail("showAd, adPresenter:" + entity);

        InterstitialAdPresenter adPresenter = loadedPresenters.get(entity.displayName);
        if (adPresenter == null) {
            logger.detail(entity + " does not exist in map, cancel show");
            return false;
        }

        // A different entity with the same displayName is adopted by the stored presenter before
        // it is shown.
        if (!adPresenter.presenterEntity.equals(entity)) {
            adPresenter.setPresenterEntity(this.context, entity);
        }

        if (adPresenter.isLoaded()) {
            adPresenter.show(context);
            shownPresenters.put(entity.displayName, adPresenter);
            loadedPresenters.remove(entity.displayName);
            return true;
        } else {
            logger.detail(entity + " does not loaded, cancel show");
            return false;
        }
    }

    public final boolean isAdLoaded(AdPresenterEntity entity) {
        InterstitialAdPresenter adPresenter = loadedPresenters.get(entity.displayName);

        return adPresenter != null && adPresenter.isLoaded();
    }

    /**
     * True when the loaded presenter's ad has timed out. Reads only the loaded map. A presenter that
     * was shown has moved to shownPresenters, so this returns false for it.
     */
    public final boolean isAdShowing(AdPresenterEntity entity) {
        InterstitialAdPresenter adPresenter = loadedPresenters.get(entity.displayName);

        return adPresenter != null && adPresenter.isDataTimeout();
    }

    public final boolean isAdPending(AdPresenterEntity adPresenterEntity) {
        InterstitialAdPresenter adPresenter =
                loadedPresenters.get(adPresenterEntity.displayName);

        // Only presenters still in the loaded map are checked; a shown presenter gives false.
        return adPresenter != null && adPresenter.pending;
    }

    private void putPresenter(String ownerKey, InterstitialAdPresenter adPresenter) {
        synchronized (this) {
            loadedPresenters.put(ownerKey, adPresenter);
        }
    }

    // Removes and destroys the presenter only if it is still the one stored in the map
    private void destroyPresenter(Map<String, InterstitialAdPresenter> presenters,
                                  InterstitialAdPresenter presenter) {
        synchronized (this) {
            String key = presenter.presenterEntity.displayName;
            InterstitialAdPresenter presenterInMap = presenters.get(key);
            if (presenterInMap != null) {
                // Example: A is shown, then a newer B under the same name is loaded and shown,
                // which replaces A in the shown map. When A closes, it finds B under the key and
                // leaves B in place.
                if (presenter == presenterInMap) {
                    presenters.remove(key);
                    presenterInMap.destroy(context);
                    logger.detail("Destory Intersitital ads. , adPresenter:" + presenter.presenterEntity);
                } else {
                    logger.detail("AdPresenter is already changed." + presenter.presenterEntity);
                }
            }
        }
    }

    final class PresenterCallback extends BannerListenerAdapter {

        private InterstitialAdPresenter presenter;

        PresenterCallback(InterstitialAdPresenter p) {
            presenter = p;
        }

        @Override
        public final void onAdError() {
            // Only the loaded map is searched, so an error from a presenter already moved to
            // shownPresenters does not remove it.
            destroyPresenter(loadedPresenters, presenter);
            logger.detail("onAdError, adPresenter:" + presenter.presenterEntity);
        }

        @Override
        public final void onAdClosed() {
            // Only the shown map is searched, so a presenter that closes while still in the loaded
            // map is not removed here.
            destroyPresenter(shownPresenters, presenter);
            logger.detail("onAdClosed, adPresenter:" + presenter.presenterEntity);
        }

        @Override
        public final void onAdShown() {
            logger.detail("onAdShown, adPresenter:" + presenter.presenterEntity);
        }

        @Override
        public final void onAdLoaded(String adInfo) {
            logger.detail("onAdLoaded, adPresenter:" + presenter.presenterEntity);
        }
    }
}
