package com.evdelix.union_dl.evdelix_vivo;

@SuppressWarnings("ALL") public final class R {
  private R() {}
  public static final class xml {
    private xml() {}

    public static final int file_paths = 0x7f0a0000;
  }
  public static final class styleable {
    private styleable() {}

    public static final int[] RoundedWebView = {0x7f010000};
    public static final int RoundedWebView_corner_radius = 0;
  }
  public static final class style {
    private style() {}

    public static final int biguo_dialog_pay_quit_btn = 0x7f080001;
    public static final int biguo_edit_text = 0x7f080002;
    public static final int evdelix_channel_dialog_play_quit_btn = 0x7f080003;
    public static final int dl_agent_sure_dialog = 0x7f080004;
    public static final int dl_vivo_button = 0x7f080005;
    public static final int dl_vivo_root = 0x7f080006;
    public static final int inputDialog = 0x7f080007;
    public static final int sdk_simple_dialog = 0x7f080008;
    public static final int sdk_simple_dialog_fuzzy = 0x7f080009;
    public static final int sure_dialog = 0x7f08000a;
  }
  public static final class string {
    private string() {}

    public static final int evdelix_channel_dialog_play_quit_btn_close = 0x7f070001;
    public static final int evdelix_channel_dialog_play_quit_btn_continue = 0x7f070002;
    public static final int evdelix_channel_dialog_play_quit_detail = 0x7f070003;
    public static final int dlhm_cancel = 0x7f070004;
    public static final int dlhm_change_icon = 0x7f070005;
    public static final int dlhm_choose_photo = 0x7f070006;
    public static final int dlhm_device_no_relation_app = 0x7f070007;
    public static final int dlhm_float_close_hint_text = 0x7f070008;
    public static final int dlhm_float_open_hint_text = 0x7f070009;
    public static final int dlhm_no_apk_parser = 0x7f07000a;
    public static final int dlhm_no_call_app = 0x7f07000b;
    public static final int dlhm_take_photo = 0x7f07000c;
    public static final int dlhm_vip_save_album = 0x7f07000d;
    public static final int dlhm_webview_content_load_fail = 0x7f07000e;
    public static final int dlhm_webview_content_loading = 0x7f07000f;
  }
  public static final class layout {
    private layout() {}

    public static final int evdelix_activity_prevent = 0x7f050001;
    public static final int evdelix_channel_dialog_play = 0x7f050002;
    public static final int darkhorse_activity_addication = 0x7f050003;
    public static final int darkhorse_activity_prevent = 0x7f050004;
    public static final int dl_activity_agree_web = 0x7f050005;
    public static final int dl_activity_user_agreement = 0x7f050006;
    public static final int dl_sure_user_agreement = 0x7f050007;
    public static final int dlhm_dialog_common_webview = 0x7f050008;
    public static final int dlhm_dialog_user_center = 0x7f050009;
    public static final int dlhm_progress_dialog = 0x7f05000a;
    public static final int dlhm_update_tips_dialog = 0x7f05000b;
    public static final int dlhm_windows_trip = 0x7f05000c;
  }
  public static final class id {
    private id() {}

    public static final int agree_webview = 0x7f040000;
    public static final int evdelix_btn_play_cancel = 0x7f040007;
    public static final int evdelix_btn_play_continue = 0x7f040008;
    public static final int darkhorse_img_close = 0x7f040009;
    public static final int darkhorse_tv_agree = 0x7f04000a;
    public static final int darkhorse_tv_content = 0x7f04000b;
    public static final int darkhorse_tv_prevent_content = 0x7f04000c;
    public static final int darkhorse_tv_prevent_sure = 0x7f04000d;
    public static final int darkhorse_tv_prevent_time = 0x7f04000e;
    public static final int darkhorse_tv_refuse = 0x7f04000f;
    public static final int darkhorse_tv_tips = 0x7f040010;
    public static final int darkhorse_tv_title = 0x7f040011;
    public static final int darkhorse_web_addication = 0x7f040012;
    public static final int dl_agent_agree_refuse = 0x7f040013;
    public static final int dl_agent_agree_sure_content = 0x7f040014;
    public static final int dl_agent_agree_tv_back = 0x7f040015;
    public static final int dl_agent_image_back = 0x7f040016;
    public static final int dlhm_load = 0x7f040017;
    public static final int dlhm_load_fail_tips = 0x7f040018;
    public static final int dlhm_tv_back = 0x7f040019;
    public static final int dlhm_tv_full_screen = 0x7f04001a;
    public static final int dlhm_update_cancel = 0x7f04001b;
    public static final int dlhm_update_install = 0x7f04001c;
    public static final int ll_prevent_root = 0x7f04001d;
    public static final int page = 0x7f04001e;
    public static final int rl_prevent_root = 0x7f04001f;
    public static final int root = 0x7f040020;
    public static final int tv_trip = 0x7f040021;
    public static final int webView = 0x7f040022;
    public static final int webview = 0x7f040023;
  }
  public static final class drawable {
    private drawable() {}

    public static final int evdelix_agreement_agree = 0x7f030001;
    public static final int evdelix_agreement_all_cornor_bg = 0x7f030002;
    public static final int evdelix_agreement_bg = 0x7f030003;
    public static final int evdelix_agreement_refuse = 0x7f030004;
    public static final int evdelix_prevent_addication_bg = 0x7f030005;
    public static final int evdelix_real_name_close = 0x7f030006;
    public static final int darkhorse_agreement_back = 0x7f030007;
    public static final int darkhorse_agreement_icon = 0x7f030008;
    public static final int darkhorse_agreement_top_bg = 0x7f030009;
    public static final int darkhorse_real_name_close = 0x7f03000a;
    public static final int dl_vivo_selector_color_btn = 0x7f03000b;
    public static final int dl_vivo_shape_bg = 0x7f03000c;
    public static final int dlhm_float_tips_bg = 0x7f03000d;
    public static final int dlhm_progress_bar_bg = 0x7f03000e;
    public static final int dlhm_tail_l = 0x7f03000f;
    public static final int dlhm_tail_r = 0x7f030010;
    public static final int dlhm_tail_red_l = 0x7f030011;
    public static final int dlhm_tail_red_r = 0x7f030012;
    public static final int dlhm_uc_default_packet = 0x7f030013;
    public static final int dlhm_uc_float_button_show = 0x7f030014;
    public static final int dlhm_uc_float_button_show_left_red = 0x7f030015;
    public static final int dlhm_uc_float_button_show_right = 0x7f030016;
    public static final int dlhm_uc_float_button_show_right_red = 0x7f030017;
    public static final int dlhm_uc_red_packet = 0x7f030018;
    public static final int dlhm_uc_red_packet_2 = 0x7f030019;
    public static final int dlhm_uc_red_packet_2_l = 0x7f03001a;
    public static final int dlhm_uc_red_packet_2_r = 0x7f03001b;
    public static final int dlhm_update_button_blue_r6 = 0x7f03001c;
    public static final int dlhm_user_center_bg = 0x7f03001d;
    public static final int dlhm_vivo_default_packet = 0x7f03001e;
    public static final int dlhmsdk_download_icon = 0x7f03001f;
  }
  public static final class color {
    private color() {}

    public static final int dl_agent_common_theme = 0x7f020003;
    public static final int dlhm_main_color = 0x7f020004;
    public static final int dlhm_permission_bg_color = 0x7f020005;
    public static final int dlhm_permission_button_color = 0x7f020006;
    public static final int dlhm_progress_bar_center_color = 0x7f020007;
    public static final int dlhm_progress_bar_end_color = 0x7f020008;
  }
  public static final class attr {
    private attr() {}

    public static final int corner_radius = 0x7f010000;
  }
}
