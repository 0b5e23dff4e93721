/*
 * Cover-style native ad placement that the factory returns for "NB_AppLockBottom"; it overrides
 * only the layout and uses one color resource for both title and body text.
 */
package com.alsato.boost.ads;

import android.content.Context;

import com.alsato.boost.prime.R;
import com.welvelix.common.ad.placement.CoverNativeAdPlacement;

public final class AppLockBottomAdPresenter extends CoverNativeAdPlacement {
    public AppLockBottomAdPresenter(Context context, String str) {
        super(context, str);
    }

    @Override
    public final int getLayoutId() {
        return R.layout.j_;
    }

    @Override
    public final int getTitleColorId() {
        return R.color.kf;
    }

    @Override
    public final int getBodyColorId() {
        return R.color.kf;
    }
}
