package com.welvelix.common.ui;

/**
 * The framework's resource ids by kind, as the views and dialogs of this package name them. Each
 * points at R.
 */
public final class ThemeRes {

    private ThemeRes() {
    }

    public static final class Anim {
        public static final int fade_in = R.anim.fade_in;
        public static final int fade_out = R.anim.fade_out;
    }

    public static final class AttrRes {
        public static final int colorThDialogTitleBgPrimary = R.attr.colorThDialogTitleBgPrimary;
        public static final int thNoFrameDialogTheme = R.attr.thNoFrameDialogTheme;
    }

    public static final class ColorResources {
        public static final int th_menu_front_color = R.color.th_menu_front_color;
        public static final int th_primary = R.color.th_primary;
        public static final int white = R.color.white;
    }

    public static final class DimenRes {
        public static final int th_image_title_area_big_height = R.dimen.th_image_title_area_big_height;
        public static final int th_image_title_area_normal_height = R.dimen.th_image_title_area_normal_height;
    }

    public static final class dimen {
        public static final int th_list_item_divider_height = R.dimen.th_list_item_divider_height;
        public static final int th_menu_top_margin = R.dimen.th_menu_top_margin;
    }

    public static final class DrawableRes {
        public static final int th_img_vector_star1 = R.drawable.th_img_vector_star1;
        public static final int th_img_vector_star2 = R.drawable.th_img_vector_star2;
        public static final int th_img_vector_star3 = R.drawable.th_img_vector_star3;
        public static final int th_img_vector_star4 = R.drawable.th_img_vector_star4;
        public static final int th_img_vector_star5 = R.drawable.th_img_vector_star5;
    }

    public static final class DrawableResources {
        public static final int th_bg_dialpad_cell_default_select = R.drawable.th_bg_dialpad_cell_default_select;
        public static final int th_bg_progress_indeterminate_bar = R.drawable.th_bg_progress_indeterminate_bar;
        public static final int th_ic_vector_checked = R.drawable.th_ic_vector_checked;
        public static final int th_ic_vector_partial_checked = R.drawable.th_ic_vector_partial_checked;
        public static final int th_ic_vector_unchecked = R.drawable.th_ic_vector_unchecked;
    }

    public static final class IdRes {
        public static final int btn_cancel = R.id.btn_cancel;
        public static final int btn_primary = R.id.btn_primary;
        public static final int cb_select = R.id.cb_select;
        public static final int checkbox = R.id.checkbox;
        public static final int iv_expression = R.id.iv_expression;
        public static final int iv_icon = R.id.iv_icon;
        public static final int iv_image_title = R.id.iv_image_title;
        public static final int iv_title_icon = R.id.iv_title_icon;
        public static final int iv_title_icon_2 = R.id.iv_title_icon_2;
        public static final int ll_content = R.id.ll_content;
        public static final int lv_list = R.id.lv_list;
        public static final int ratingBar = R.id.ratingBar;
        public static final int rb_select = R.id.rb_select;
        public static final int tv_comment = R.id.tv_comment;
        public static final int tv_content = R.id.tv_content;
        public static final int tv_desc = R.id.tv_desc;
        public static final int tv_message = R.id.tv_message;
        public static final int tv_message_2 = R.id.tv_message_2;
        public static final int tv_name = R.id.tv_name;
        public static final int tv_title = R.id.tv_title;
        public static final int tv_title_2 = R.id.tv_title_2;
        public static final int v_title_and_icon_1 = R.id.v_title_and_icon_1;
        public static final int v_title_and_icon_2 = R.id.v_title_and_icon_2;
        public static final int v_title_area = R.id.v_title_area;
    }

    public static final class id {
        public static final int et_value = R.id.et_value;
        public static final int iv_menu_item_icon = R.id.iv_menu_item_icon;
        public static final int tv_menu_item_name = R.id.tv_menu_item_name;
        public static final int tv_message = R.id.tv_message;
    }

    public static final class LayoutRes {
        public static final int th_alert_dialog = R.layout.th_alert_dialog;
        public static final int th_alert_dialog_list_item = R.layout.th_alert_dialog_list_item;
        public static final int th_dialog_rate_stars = R.layout.th_dialog_rate_stars;
    }

    public static final class layout {
        public static final int dialog_prompt = R.layout.dialog_prompt;
        public static final int th_popup_action_menu_item = R.layout.th_popup_action_menu_item;
        public static final int th_popup_actionbar = R.layout.th_popup_actionbar;
    }

    public static final class StringRes {
        public static final int th_dialog_msg_rate_stars = R.string.th_dialog_msg_rate_stars;
        public static final int th_dialog_msg_rate_stars_5_stars = R.string.th_dialog_msg_rate_stars_5_stars;
        public static final int th_dialog_title_rate_stars = R.string.th_dialog_title_rate_stars;
        public static final int th_toast_rate_stars_not_rated = R.string.th_toast_rate_stars_not_rated;
    }

    public static final class string {
        public static final int accept = R.string.accept;
        public static final int cancel = R.string.cancel;
        public static final int decline = R.string.decline;
        public static final int geo_location_message = R.string.geo_location_message;
        public static final int geo_location_title = R.string.geo_location_title;
        public static final int new_folder = R.string.new_folder;
        public static final int ok = R.string.ok;
        public static final int th_dialog_content_open_android_market_failed = R.string.th_dialog_content_open_android_market_failed;
    }

    public static final class StyleRes {
        public static final int ThDialogFragment = R.style.ThDialogFragment;
    }

    public static final class StyleableResources {
        public static final int[] CircularProgressBar = R.styleable.CircularProgressBar;
        public static final int CircularProgressBar_cpb_colorBackground = R.styleable.CircularProgressBar_cpb_colorBackground;
        public static final int CircularProgressBar_cpb_colorProgress = R.styleable.CircularProgressBar_cpb_colorProgress;
        public static final int CircularProgressBar_cpb_stokeThickness = R.styleable.CircularProgressBar_cpb_stokeThickness;
        public static final int[] HorizontalProgressBar = R.styleable.HorizontalProgressBar;
        public static final int HorizontalProgressBar_hpb_colorBackground = R.styleable.HorizontalProgressBar_hpb_colorBackground;
        public static final int HorizontalProgressBar_hpb_colorProgress = R.styleable.HorizontalProgressBar_hpb_colorProgress;
        public static final int HorizontalProgressBar_hpb_progress = R.styleable.HorizontalProgressBar_hpb_progress;
        public static final int HorizontalProgressBar_hpb_useRoundRect = R.styleable.HorizontalProgressBar_hpb_useRoundRect;
        public static final int[] PartialCheckBox = R.styleable.PartialCheckBox;
        public static final int PartialCheckBox_disableColor = R.styleable.PartialCheckBox_disableColor;
        public static final int PartialCheckBox_mainColor = R.styleable.PartialCheckBox_mainColor;
        public static final int[] ThCheckBox = R.styleable.ThCheckBox;
    }
}
