package com.welvelix.common.ad;

import com.alsato.boost.prime.R;

/**
 * The ad framework's resource ids by kind, as the placements name them. Each points at R.
 */
public final class AdResources {

    private AdResources() {
    }

    public static final class color {
        public static final int native_banner_border_highlight_color = R.color.native_banner_border_highlight_color;
        public static final int th_dialog_content_bg = R.color.th_dialog_content_bg;
    }

    public static final class id {
        public static final int btn_primary = R.id.btn_primary;
        public static final int cover_image_view = R.id.cover_image_view;
        public static final int fl_ad_choice_container = R.id.fl_ad_choice_container;
        public static final int fl_cover_view_container = R.id.fl_cover_view_container;
        public static final int fl_icon = R.id.fl_icon;
        public static final int iv_ad_choice = R.id.iv_ad_choice;
        public static final int iv_app_icon = R.id.iv_app_icon;
        public static final int mopub_cover_media_view = R.id.mopub_cover_media_view;
        public static final int tv_display_name = R.id.tv_display_name;
        public static final int tv_promotion_text = R.id.tv_promotion_text;
        public static final int v_ad_flag = R.id.v_ad_flag;
    }

    public static final class layout {
        public static final int view_ads_general_native_banner_placement = R.layout.view_ads_general_native_banner_placement;
        public static final int view_ads_general_native_placement_1 = R.layout.view_ads_general_native_placement_1;
        public static final int view_ads_general_native_placement_3 = R.layout.view_ads_general_native_placement_3;
        public static final int view_ads_general_native_placement_4 = R.layout.view_ads_general_native_placement_4;
        public static final int view_ads_general_native_placement_5 = R.layout.view_ads_general_native_placement_5;
    }
}
