package com.quanorel.chudian;

public final class R {
    private R() {}

    public static final class color {
        public static final int colorAccent = 0x7f010000;
        public static final int colorPrimary = 0x7f010001;
        public static final int colorPrimaryDark = 0x7f010002;

        private color() {}
    }

    public static final class drawable {
        public static final int cd_float_action_button_bg = 0x7f020000;
        public static final int cd_float_button_logo = 0x7f020001;
        public static final int icon = 0x7f020002;

        private drawable() {}
    }

    public static final class raw {
        public static final int cd_super_ver = 0x7f030000;

        private raw() {}
    }

    public static final class string {
        public static final int app_name = 0x7f040000;


        private string() {}
    }
}
