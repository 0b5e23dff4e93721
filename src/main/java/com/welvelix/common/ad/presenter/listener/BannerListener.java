/*
 * Presenter callbacks for banner ads; redeclares onAdImpression, already in PresenterListener.
 */
package com.welvelix.common.ad.presenter.listener;

public interface BannerListener extends PresenterListener {
    void onAdImpression();
}
