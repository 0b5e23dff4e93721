/*
 * NativeAdPresenter variant returned for "NB_AppLockTopSmall" that swaps only the layout and keeps
 * the inherited title and body colors.
 */
package com.alsato.boost.ads;

import android.content.Context;

import com.alsato.boost.prime.R;

public final class AppLockTopSmallAdPresenter extends NativeAdPresenter {
    public AppLockTopSmallAdPresenter(Context context, String str) {
        super(context, str);
    }

    @Override
    public final int getLayoutId() {
        return R.layout.jb;
    }
}
