/*
 * Hosts a native or banner ad for the placement named in the card data. The constructor inflates
 * the layout once, keeping the ad container and a hidden remove-ads upgrade button. Each bindData
 * destroys any previous presenter, decides from the ad config whether to show the upgrade button,
 * creates a new presenter, attaches a listener and preloads. When the ad loads, the listener shows
 * it in the container, but never sooner than one second after the bind, using the lastRefreshTime
 * timestamp that bindData writes and the listener reads. recycle resets that timestamp and
 * destroys the current presenter.
 */
package com.alsato.boost.common.taskresult.view;

import android.app.Activity;
import android.content.Context;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;

import com.alsato.boost.common.taskresult.model.AdsCardData;
import com.alsato.boost.main.ui.activity.FCLicenseUpgradeActivity;
import com.alsato.boost.prime.R;
import com.welvelix.common.ThinkLog;
import com.welvelix.common.ad.AdConfigUtils;
import com.welvelix.common.ad.AdManager;
import com.welvelix.common.ad.presenter.AdPresenter2;
import com.welvelix.common.ad.presenter.listener.NativeListenerAdapter;
import com.welvelix.common.config.ConfigObject;

/**
 * A card view with Ads.
 */
public class TaskResultAdCardView extends BaseTaskResultCardView<AdsCardData> {

    static final ThinkLog LOG = ThinkLog.getLogger(TaskResultAdCardView.class);
    /**
     * Replaced on every bindData, and read by the load listener when it shows the ad.
     */
    AdPresenter2 adPresenter;
    ViewGroup adContainer;
    Context context;
    /**
     * elapsedRealtime of the latest bindData, and 0 after construction or recycle.
     */
    long lastRefreshTime = 0;
    private View upgradeView;

    public TaskResultAdCardView(Context context) {
        super(context);

        // Kept for presenter calls and for launching the upgrade screen.
        this.context = context;
        View view = View.inflate(this.context, R.layout.kj, null);
        adContainer = view.findViewById(R.id.a2t);
        upgradeView = view.findViewById(R.id.qe);
        upgradeView.setOnClickListener(this::onUpgradeClicked);
        // Stays hidden until bindData checks the config for this placement.
        upgradeView.setVisibility(View.GONE);
        addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /**
     * Recycle the view and release resources.
     * {@link this#data} still keep available even after recycle is called.
     */
    @Override
    public final void recycle() {
        // Clears the bind timestamp before the presenter is released.
        lastRefreshTime = 0;
        if (adPresenter != null) {
            adPresenter.destroy(context);
        }
    }

    /**
     * 「去除广告」升级按钮的点击事件。
     *
     * @param view 「去除广告」按钮
     */
    private void onUpgradeClicked(View view) {
        if (context != null) {
            FCLicenseUpgradeActivity.launch(context, "AdsCardView");
        }
    }

    /**
     * Override this method to bind your data to view.
     */
    @Override
    public final void bindData() {

        // The timestamp is taken first so the one-second display delay counts from this bind.
        // elapsedRealtime is monotonic, so changes to the wall clock do not affect it.
        lastRefreshTime = SystemClock.elapsedRealtime();
        // The card stays hidden until an ad has actually loaded.
        setVisibility(View.GONE);
        // 销毁旧的广告
        if (adPresenter != null) {
            adPresenter.destroy(context);
        }

        final AdsCardData data = getData();
        if (data == null) {
            throw new IllegalStateException("Data is not set.");
        }

        // 是否显示「去除广告」按钮
        String placement = data.placement;
        ConfigObject adConfig = AdConfigUtils.getAdConfig();
        // A null config always hides the button. Otherwise the flag is looked up under the
        // ShowRemoveAdsButton key for this placement.
        boolean showRemoveAdsButton = adConfig != null
                && adConfig.getBooleanByKeys(new String[]{"ShowRemoveAdsButton", placement});
        upgradeView.setVisibility(showRemoveAdsButton ? View.VISIBLE : View.GONE);

        // When the manager returns null, no listener or preload is set up and the card stays GONE.
        adPresenter = AdManager.getInstance().createNativeAndBannerPresenter(context, data.placement);
        if (adPresenter != null) {
            adPresenter.listener = new NativeListenerAdapter() {
                @Override
                public void onAdLoaded(String adSource) {
                    // Skips showing when there is no context or when the hosting activity is
                    // finishing.
                    if (context == null) {
                        return;
                    }
                    if (context instanceof Activity) {
                        if (((Activity) context).isFinishing()) {
                            return;
                        }
                    }

                    if (adPresenter != null) {
                        long currTime = SystemClock.elapsedRealtime();
                        // Example: a bind at 10000 ms and a load at 10400 ms give a gap of 400, so
                        // showing is posted 600 ms later, at 11000. A load at 11500 ms is shown at
                        // once.
                        if (currTime - lastRefreshTime > 1000) {
                            setVisibility(View.VISIBLE);
                            if (context instanceof Activity) {
                                // The Activity overload is used whenever the context is an
                                // Activity.
                                adPresenter.showAd((Activity) context, adContainer);
                            } else {
                                adPresenter.showAd(context, adContainer);
                            }
                        } else {
                            // 距离上次刷新不足 1 秒，延迟显示广告
                            postDelayed(() -> showAdDelayed(), 1000 - (currTime - lastRefreshTime));
                        }
                    } else {
                        LOG.detail("mAdPresenter is null");
                    }
                }

                @Override
                public void onAdError() {
                    LOG.detail("==> onAdError");
                }

                /**
                 * 显示广告
                 */
                private void showAdDelayed() {
                    // The checks are repeated here because the activity may have started finishing
                    // during the delay.
                    if (context == null) {
                        return;
                    }
                    if (context instanceof Activity) {
                        if (((Activity) context).isFinishing()) {
                            return;
                        }
                    }
                    setVisibility(View.VISIBLE);
                    if (context instanceof Activity) {
                        adPresenter.showAd((Activity) context, adContainer);
                    } else {
                        adPresenter.showAd(context, adContainer);
                    }
                }
            };
            // Preloading starts the request, and the onAdLoaded callback then drives display.
            adPresenter.preload(context);
        }
    }
}
