/*
 * Maps a renderer's view ids to one shared set of resource ids for layouts with a cover image, so
 * each subclass need only name its layout. Its context-taking onViewBound recolors the title and
 * body text when a subclass returns a nonzero color resource from getTitleColorId or
 * getBodyColorId. Both return 0 here, which keeps the layout's own colors.
 */
package com.welvelix.common.ad.placement;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.welvelix.common.ad.AdResources;

public abstract class CoverNativeAdPlacement extends NativeAdRenderer {
    public CoverNativeAdPlacement(Context context, String str) {
        super(context, str);
    }

    @Override
    protected final int getAdFlagId() {
        return AdResources.id.v_ad_flag;
    }

    @Override
    protected final int getCoverImageId() {
        return AdResources.id.cover_image_view;
    }

    @Override
    protected final int getCoverContainerId() {
        return AdResources.id.fl_cover_view_container;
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
    protected final int getAdChoiceContainerId() {
        return AdResources.id.fl_ad_choice_container;
    }

    @Override
    protected final int getIconContainerId() {
        return AdResources.id.fl_icon;
    }

    @Override
    protected final int getMediaViewId() {
        return AdResources.id.mopub_cover_media_view;
    }

    @Override
    public void onViewBound(Context context, View view) {
        super.onViewBound(context, view);
        TextView textView;
        // 0 means no override; a nonzero id must name a color resource, or getColor throws
        // Resources.NotFoundException.
        if (getTitleColorId() != 0) {
            int c = context.getResources().getColor(getTitleColorId());
            // Uses the fixed id directly; it matches getTitleId, which is final here and returns
            // the same id.
            TextView textView2 = (TextView) view.findViewById(AdResources.id.tv_display_name);
            if (textView2 != null) {
                textView2.setTextColor(c);
            }
        }
        if (getBodyColorId() != 0) {
            int c2 = context.getResources().getColor(getBodyColorId());
            // Same as the title: a missing body view is skipped.
            textView = (TextView) view.findViewById(AdResources.id.tv_promotion_text);
            if (textView != null) {
                textView.setTextColor(c2);
            }
        }
    }

    /**
     * Subclasses override these to return a color resource id; 0 leaves the text color unchanged.
     */
    protected int getTitleColorId() {
        return 0;
    }

    protected int getBodyColorId() {
        return 0;
    }
}
