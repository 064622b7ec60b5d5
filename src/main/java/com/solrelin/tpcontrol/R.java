package com.solrelin.tpcontrol;

public final class R {
    private R() {}

    public static final class drawable {
        private drawable() {}

        public static int i_apps = 0x7f040000;
        public static int i_arrow_l = 0x7f040001;
        public static int i_back = 0x7f040002;
        public static int i_check = 0x7f040003;
        public static int i_chev_d = 0x7f040004;
        public static int i_deco = 0x7f040005;
        public static int i_dir = 0x7f040006;
        public static int i_edit = 0x7f040007;
        public static int i_gear = 0x7f040008;
        public static int i_guide = 0x7f040009;
        public static int i_home = 0x7f04000a;
        public static int i_kb = 0x7f04000b;
        public static int i_minus = 0x7f04000c;
        public static int i_moon = 0x7f04000d;
        public static int i_mute = 0x7f04000e;
        public static int i_next = 0x7f04000f;
        public static int i_oled = 0x7f040010;
        public static int i_pause = 0x7f040011;
        public static int i_play = 0x7f040012;
        public static int i_plus = 0x7f040013;
        public static int i_power = 0x7f040014;
        public static int i_prev = 0x7f040015;
        public static int i_router = 0x7f040016;
        public static int i_search = 0x7f040017;
        public static int i_star = 0x7f040018;
        public static int i_sun = 0x7f040019;
        public static int i_tv = 0x7f04001a;
        public static int i_vod = 0x7f04001b;
        public static int ic_launcher_background = 0x7f040022;
        public static int ic_launcher_foreground = 0x7f040023;
        public static int logo_apple = 0x7f040024;
        public static int logo_apple_dark = 0x7f040025;
        public static int logo_netflix = 0x7f040026;
        public static int logo_prime = 0x7f040027;
        public static int logo_youtube = 0x7f040028;
        public static int logo_youtube_dark = 0x7f040029;
        public static int notification_remote = 0x7f040033;
        public static int reference_roku = 0x7f040038;
        public static int reference_tv = 0x7f040039;
        public static int settings_acerca = 0x7f04003a;
        public static int settings_apariencia = 0x7f04003b;
        public static int settings_ayuda = 0x7f04003c;
        public static int settings_dispositivos = 0x7f04003d;
        public static int settings_experiencia = 0x7f04003e;
        public static int tp_logo = 0x7f04003f;
    }

    public static final class mipmap {
        private mipmap() {}

        public static int ic_launcher = 0x7f080000;
        public static int ic_launcher_round = 0x7f080001;
    }

    public static final class string {
        private string() {}

        public static int app_name = 0x7f090001;
    }

    public static final class style {
        private style() {}

        public static int TpControlTheme = 0x7f0a000a;
    }

    public static final class xml {
        private xml() {}

        public static int network_security_config = 0x7f0c0000;
    }
}
