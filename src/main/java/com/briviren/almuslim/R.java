package com.briviren.almuslim;

public final class R {

    public static final class color {
        public static final int ic_launcher_background = 2130771968;
    }

    public static final class drawable {
        public static final int ic_briviren = 2130837504;
        public static final int ic_back = 2130837505;
        public static final int ic_battery = 2130837506;
        public static final int ic_bell = 2130837507;
        public static final int ic_bookmark = 2130837508;
        public static final int ic_check = 2130837509;
        public static final int ic_clock = 2130837510;
        public static final int ic_dark = 2130837511;
        public static final int ic_font = 2130837512;
        public static final int ic_home = 2130837513;
        public static final int ic_launcher_foreground = 2130837514;
        public static final int ic_location = 2130837515;
        public static final int ic_moon = 2130837516;
        public static final int ic_mosque = 2130837517;
        public static final int ic_mushaf = 2130837518;
        public static final int ic_search = 2130837519;
        public static final int ic_settings = 2130837520;
        public static final int ic_share = 2130837521;
        public static final int ic_shield = 2130837522;
        public static final int ic_silent = 2130837523;
        public static final int ic_star = 2130837524;
        public static final int ic_stat = 2130837525;
        public static final int ic_sun = 2130837526;
        public static final int ic_sunrise = 2130837527;
        public static final int ic_sunset = 2130837528;
        public static final int ic_tasbih = 2130837529;
        public static final int ic_update = 2130837530;
    }

    public static final class mipmap {
        public static final int ic_launcher = 2130903040;
        public static final int ic_launcher_round = 2130903041;
    }

    public static final class style {
        public static final int AppTheme = 2130968576;
    }
}
