package com.evdelix.dl_union_assembly;

public final class R {
    private R() {}

    public static final class xml {
        public static final int file_paths=0x7f0a0000;

        private xml() {}
    }

    public static final class style {
        public static final int dl_agent_sure_dialog=0x7f080004;

        private style() {}
    }

    public static final class layout {
        public static final int dl_activity_agree_web=0x7f050005;
        public static final int dl_activity_user_agreement=0x7f050006;
        public static final int dl_sure_user_agreement=0x7f050007;
        public static final int dlhm_update_tips_dialog=0x7f05000b;

        private layout() {}
    }

    public static final class id {
        public static final int agree_webview=0x7f040000;
        public static final int darkhorse_tv_agree=0x7f04000a;
        public static final int darkhorse_tv_content=0x7f04000b;
        public static final int darkhorse_tv_refuse=0x7f04000f;
        public static final int darkhorse_tv_tips=0x7f040010;
        public static final int darkhorse_tv_title=0x7f040011;
        public static final int dl_agent_agree_refuse=0x7f040013;
        public static final int dl_agent_agree_sure_content=0x7f040014;
        public static final int dl_agent_agree_tv_back=0x7f040015;
        public static final int dl_agent_image_back=0x7f040016;
        public static final int dlhm_update_cancel=0x7f04001b;
        public static final int dlhm_update_install=0x7f04001c;
        public static final int page=0x7f04001e;
        public static final int root=0x7f040020;

        private id() {}
    }

    public static final class drawable {
        public static final int evdelix_agreement_agree=0x7f030001;
        public static final int evdelix_agreement_all_cornor_bg=0x7f030002;
        public static final int evdelix_agreement_bg=0x7f030003;
        public static final int evdelix_agreement_refuse=0x7f030004;
        public static final int darkhorse_agreement_back=0x7f030007;
        public static final int darkhorse_agreement_icon=0x7f030008;
        public static final int darkhorse_agreement_top_bg=0x7f030009;
        public static final int dlhm_update_button_blue_r6=0x7f03001c;
        public static final int dlhmsdk_download_icon=0x7f03001f;

        private drawable() {}
    }

    public static final class color {
        public static final int dl_agent_common_theme=0x7f020003;

        private color() {}
    }
}
