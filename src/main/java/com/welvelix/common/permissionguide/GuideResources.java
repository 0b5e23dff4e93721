package com.welvelix.common.permissionguide;

/**
 * The resources the guide dialogs use, named by kind so the dialogs read them in one place.
 */
public final class GuideResources {

    private GuideResources() {
    }

    public static final class Anims {
        public static final int miui_anti_killed_slide_down = R.anim.miui_anti_killed_slide_down;
        public static final int miui_anti_killed_slide_up = R.anim.miui_anti_killed_slide_up;
    }

    public static final class Ids {
        public static final int iv_app = R.id.iv_app;
        public static final int iv_app_icon = R.id.iv_app_icon;
        public static final int iv_background_panel = R.id.iv_background_panel;
        public static final int iv_lock_icon = R.id.iv_lock_icon;
        public static final int v_app_screen = R.id.v_app_screen;
    }

    /**
     * Header layouts of the anti-killed guides.
     */
    public static final class Titles {
        public static final int dialog_title_anti_killed_huawei = R.layout.dialog_title_anti_killed_huawei;
        public static final int dialog_title_anti_killed_meizu = R.layout.dialog_title_anti_killed_meizu;
        public static final int dialog_title_anti_killed_miui = R.layout.dialog_title_anti_killed_miui;
        public static final int dialog_title_anti_killed_oneplus = R.layout.dialog_title_anti_killed_oneplus;
        public static final int dialog_title_anti_killed_oppo = R.layout.dialog_title_anti_killed_oppo;
    }

    public static final class Strings {
        public static final int got_it = R.string.got_it;
        public static final int dialog_title_how_to_do = R.string.dialog_title_how_to_do;
        public static final int dialog_title_how_to_anti_killed = R.string.dialog_title_how_to_anti_killed;
        public static final int th_dialog_msg_bind_notification = R.string.th_dialog_msg_bind_notification;
        public static final int dialog_msg_how_to_enable_auto_start = R.string.dialog_msg_how_to_enable_auto_start;
        public static final int dialog_msg_find_and_enable = R.string.dialog_msg_find_and_enable;
        public static final int dialog_msg_find_and_disable = R.string.dialog_msg_find_and_disable;
        public static final int dialog_msg_single_option_enable = R.string.dialog_msg_single_option_enable;
        public static final int dialog_msg_huawei_how_to_enable_camera = R.string.dialog_msg_huawei_how_to_enable_camera;
        public static final int dialog_msg_huawei_how_to_enable_auto_start_above_emui8 = R.string.dialog_msg_huawei_how_to_enable_auto_start_above_emui8;
        public static final int dialog_msg_huawei_how_to_allow_background_running_above_emui8 = R.string.dialog_msg_huawei_how_to_allow_background_running_above_emui8;
        public static final int dialog_msg_huawei_how_to_anti_killed_1 = R.string.dialog_msg_huawei_how_to_anti_killed_1;
        public static final int dialog_msg_huawei_how_to_anti_killed_2 = R.string.dialog_msg_huawei_how_to_anti_killed_2;
        public static final int dialog_msg_miui_how_to_allow_float_window = R.string.dialog_msg_miui_how_to_allow_float_window;
        public static final int dialog_msg_miui_how_to_allow_float_window_on_lock_screen = R.string.dialog_msg_miui_how_to_allow_float_window_on_lock_screen;
        public static final int dialog_msg_miui_how_to_anti_killed_1 = R.string.dialog_msg_miui_how_to_anti_killed_1;
        public static final int dialog_msg_miui_how_to_anti_killed_2 = R.string.dialog_msg_miui_how_to_anti_killed_2;
        public static final int dialog_msg_oppo_how_to_allow_float_window = R.string.dialog_msg_oppo_how_to_allow_float_window;
        public static final int dialog_msg_oppo_how_to_enable_auto_start = R.string.dialog_msg_oppo_how_to_enable_auto_start;
        public static final int dialog_msg_oppo_how_to_enable_call = R.string.dialog_msg_oppo_how_to_enable_call;
        public static final int dialog_msg_oppo_how_to_anti_killed_1 = R.string.dialog_msg_oppo_how_to_anti_killed_1;
        public static final int dialog_msg_oppo_how_to_anti_killed_2 = R.string.dialog_msg_oppo_how_to_anti_killed_2;
        public static final int dialog_msg_vivo_how_to_allow_float_window = R.string.dialog_msg_vivo_how_to_allow_float_window;
        public static final int dialog_msg_vivo_how_to_enable_auto_start = R.string.dialog_msg_vivo_how_to_enable_auto_start;
        public static final int dialog_msg_vivo_how_to_allow_float_window_on_lock_screen = R.string.dialog_msg_vivo_how_to_allow_float_window_on_lock_screen;
        public static final int dialog_msg_samsung_s8_how_to_enable_background_running = R.string.dialog_msg_samsung_s8_how_to_enable_background_running;
        public static final int dialog_msg_samsung_other_how_to_enable_background_running = R.string.dialog_msg_samsung_other_how_to_enable_background_running;
        public static final int dialog_msg_meizu_how_to_allow_float_window = R.string.dialog_msg_meizu_how_to_allow_float_window;
        public static final int dialog_msg_meizu_how_to_enable_auto_start = R.string.dialog_msg_meizu_how_to_enable_auto_start;
        public static final int dialog_msg_meizu_how_to_anti_killed_1 = R.string.dialog_msg_meizu_how_to_anti_killed_1;
        public static final int dialog_msg_meizu_how_to_anti_killed_2 = R.string.dialog_msg_meizu_how_to_anti_killed_2;
        public static final int dialog_msg_smartisan_how_to_allow_float_window = R.string.dialog_msg_smartisan_how_to_allow_float_window;
        public static final int dialog_msg_oneplus_how_to_allow_background_running = R.string.dialog_msg_oneplus_how_to_allow_background_running;
        public static final int dialog_msg_oneplus_how_to_anti_killed_1 = R.string.dialog_msg_oneplus_how_to_anti_killed_1;
        public static final int dialog_msg_oneplus_how_to_anti_killed_2 = R.string.dialog_msg_oneplus_how_to_anti_killed_2;
    }
}
