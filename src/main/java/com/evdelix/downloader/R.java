package com.evdelix.downloader;

public final class R {
    private R() {}

    public static final class xml {
        public static final int file_paths=0x7f0a0000;

        private xml() {}
    }

    public static final class layout {
        public static final int dlhm_update_tips_dialog=0x7f05000b;

        private layout() {}
    }

    public static final class id {
        public static final int dlhm_update_cancel=0x7f04001b;
        public static final int dlhm_update_install=0x7f04001c;
        public static final int page=0x7f04001e;

        private id() {}
    }

    public static final class drawable {
        public static final int dlhm_update_button_blue_r6=0x7f03001c;
        public static final int dlhmsdk_download_icon=0x7f03001f;

        private drawable() {}
    }
}
