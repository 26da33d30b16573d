package com.fendetro.telrolio;

public final class R {
    private R() {}

    public static final class color {
        public static int ic_amovil_launcher_background = 0x7f020004;

        private color() {}
    }

    public static final class drawable {
        public static int ic_launcher_background = 0x7f040008;

        public static int ic_launcher_foreground = ic_launcher_background + 1;

        private drawable() {}
    }

    public static final class mipmap {
        public static int ic_amovil_launcher = 0x7f080000;

        public static int ic_amovil_launcher_foreground = ic_amovil_launcher + 1;

        public static int ic_amovil_launcher_round = ic_amovil_launcher + 2;

        public static int ic_launcher = ic_amovil_launcher + 3;

        public static int ic_launcher_round = ic_amovil_launcher + 4;

        private mipmap() {}
    }

    public static final class string {
        public static int app_name = 0x7f090001;

        private string() {}
    }

    public static final class xml {
        public static int network_security_config = 0x7f0c0000;

        private xml() {}
    }
}
