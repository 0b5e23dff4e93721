package com.welvelix.common.ad.image;

import android.widget.ImageView;

import com.welvelix.common.ad.presenter.AdPresenter;

/**
 * The app's image loader for ads (set through AdManager.setAdLoadingListener).
 */
public interface AdLoadingListener {

    /**
     * Fetches the image at url into the cache; callback (may be null) hears the outcome.
     *
     * @return whether the request was issued
     */
    boolean preload(String url, AdPresenter presenter, LoadCallback callback);

    void loadImage(ImageView view, String url);

    interface LoadCallback {
        void onFailed();

        void onLoaded(AdPresenter presenter);
    }
}
