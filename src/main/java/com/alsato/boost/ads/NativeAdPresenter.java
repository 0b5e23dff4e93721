/*
 * Base cover-style native ad placement used for "NB_SafeBrowser" and "NB_AppLockTop". Its layout
 * can be overridden by subclasses, while the title and body color methods are final and share one
 * resource.
 */
package com.alsato.boost.ads;

import android.content.Context;

import com.alsato.boost.prime.R;
import com.welvelix.common.ad.placement.CoverNativeAdPlacement;

public class NativeAdPresenter extends CoverNativeAdPlacement {
    public NativeAdPresenter(Context context, String str) {
        super(context, str);
    }

    /**
     * Left non-final so AppLockTopSmallAdPresenter can swap in a smaller layout.
     */
    @Override
    public int getLayoutId() {
        return R.layout.ja;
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
