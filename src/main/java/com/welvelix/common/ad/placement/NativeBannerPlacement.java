/*
 * Native banner renderer with its own layout. Unlike the cover placements it declares no cover
 * image, cover container or media view, and returns 0 for those ids. Title, body, icon, button and
 * ad choice use the same resource ids as the cover placements.
 */
package com.welvelix.common.ad.placement;

import android.content.Context;

import com.welvelix.common.ad.AdResources;

public final class NativeBannerPlacement extends NativeAdRenderer {
    public NativeBannerPlacement(Context context, String str) {
        super(context, str);
    }

    @Override
    public final int getLayoutId() {
        return AdResources.layout.view_ads_general_native_banner_placement;
    }

    @Override
    protected final int getAdFlagId() {
        return AdResources.id.v_ad_flag;
    }

    @Override
    protected final int getCoverImageId() {
        // 0 marks no cover image; getViewIdHolder passes it on as coverImageViewId.
        return 0;
    }

    @Override
    protected final int getCoverContainerId() {
        // 0 marks no cover container, so createView and onViewBound look up id 0 instead of a real
        // container.
        return 0;
    }

    @Override
    protected final int getIconId() {
        return AdResources.id.iv_app_icon;
    }

    @Override
    protected final int getTitleId() {
        return AdResources.id.tv_display_name;
    }

    @Override
    protected final int getBodyId() {
        return AdResources.id.tv_promotion_text;
    }

    @Override
    protected final int getCtaId() {
        return AdResources.id.btn_primary;
    }

    @Override
    protected final int getAdChoiceId() {
        return AdResources.id.iv_ad_choice;
    }

    @Override
    protected final int getMediaViewId() {
        // 0 marks no media view; getViewIdHolder passes it on as mediaViewId.
        return 0;
    }

    @Override
    protected final int getAdChoiceContainerId() {
        return AdResources.id.fl_ad_choice_container;
    }

    @Override
    protected final int getIconContainerId() {
        return AdResources.id.fl_icon;
    }
}
