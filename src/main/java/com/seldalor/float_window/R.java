package com.seldalor.float_window;

public final class R {
    private R() {
    }

    public static final class attr {
        public static final int corner_radius = 2130771968;

        private attr() {
        }
    }

    public static final class color {
        public static final int dlhm_main_color = 2130837508;
        public static final int dlhm_permission_bg_color = 2130837509;
        public static final int dlhm_permission_button_color = 2130837510;
        public static final int dlhm_progress_bar_center_color = 2130837511;
        public static final int dlhm_progress_bar_end_color = 2130837512;

        private color() {
        }
    }

    public static final class drawable {
        public static final int dlhm_float_tips_bg = 2130903053;
        public static final int dlhm_progress_bar_bg = 2130903054;
        public static final int dlhm_tail_l = 2130903055;
        public static final int dlhm_tail_r = 2130903056;
        public static final int dlhm_tail_red_l = 2130903057;
        public static final int dlhm_tail_red_r = 2130903058;
        public static final int dlhm_uc_default_packet = 2130903059;
        public static final int dlhm_uc_float_button_show = 2130903060;
        public static final int dlhm_uc_float_button_show_left_red = 2130903061;
        public static final int dlhm_uc_float_button_show_right = 2130903062;
        public static final int dlhm_uc_float_button_show_right_red = 2130903063;
        public static final int dlhm_uc_red_packet = 2130903064;
        public static final int dlhm_uc_red_packet_2 = 2130903065;
        public static final int dlhm_uc_red_packet_2_l = 2130903066;
        public static final int dlhm_uc_red_packet_2_r = 2130903067;
        public static final int dlhm_user_center_bg = 2130903069;

        private drawable() {
        }
    }

    public static final class id {
        public static final int dlhm_load = 2130968599;
        public static final int dlhm_load_fail_tips = 2130968600;
        public static final int dlhm_tv_back = 2130968601;
        public static final int dlhm_tv_full_screen = 2130968602;
        public static final int tv_trip = 2130968609;
        public static final int webView = 2130968610;
        public static final int webview = 2130968611;

        private id() {
        }
    }

    public static final class layout {
        public static final int dlhm_dialog_common_webview = 2131034120;
        public static final int dlhm_dialog_user_center = 2131034121;
        public static final int dlhm_progress_dialog = 2131034122;
        public static final int dlhm_windows_trip = 2131034124;

        private layout() {
        }
    }

    public static final class string {
        public static final int dlhm_cancel = 2131165188;
        public static final int dlhm_change_icon = 2131165189;
        public static final int dlhm_choose_photo = 2131165190;
        public static final int dlhm_device_no_relation_app = 2131165191;
        public static final int dlhm_float_close_hint_text = 2131165192;
        public static final int dlhm_float_open_hint_text = 2131165193;
        public static final int dlhm_no_apk_parser = 2131165194;
        public static final int dlhm_no_call_app = 2131165195;
        public static final int dlhm_take_photo = 2131165196;
        public static final int dlhm_vip_save_album = 2131165197;
        public static final int dlhm_webview_content_load_fail = 2131165198;
        public static final int dlhm_webview_content_loading = 2131165199;

        private string() {
        }
    }

    public static final class style {
        public static final int sdk_simple_dialog = 2131230728;
        public static final int sdk_simple_dialog_fuzzy = 2131230729;

        private style() {
        }
    }

    public static final class styleable {
        public static final int RoundedWebView_corner_radius = 0;
        public static final int[] RoundedWebView = { 2130771968 };

        private styleable() {
        }
    }
}
