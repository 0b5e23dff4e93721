package com.welvelix.common.ad.image;

import android.widget.ImageView;

import com.welvelix.common.ThinkLog;

/**
 * Loads ad images through the app's loader; without one, images stay empty.
 */
public final class AdImageLoader {

    private static final ThinkLog logger = ThinkLog.forTag("AdImageLoader");

    private static volatile AdImageLoader instance;

    public AdLoadingListener loadingListener;

    private AdImageLoader() {
    }

    public static AdImageLoader getInstance() {
        if (instance == null) {
            synchronized (AdImageLoader.class) {
                if (instance == null) {
                    instance = new AdImageLoader();
                }
            }
        }
        return instance;
    }

    public void loadImage(ImageView imageView, String url) {
        if (loadingListener == null) {
            logger.debug("No AdLoadingListener, cannot load " + url);
            return;
        }
        loadingListener.loadImage(imageView, url);
    }
}
