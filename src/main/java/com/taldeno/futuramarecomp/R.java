package com.taldeno.futuramarecomp;

public final class R {
    private R() {
    }

    public static final class string {
        private string() {
        }

        public static int app_name = 0x7F030000;
    }

    public static final class mipmap {
        private mipmap() {
        }

        public static int ic_launcher = 0x7F020000;
        public static int ic_launcher_round = 0x7F020001;
    }

    public static final class drawable {
        private drawable() {
        }

        public static int ic_launcher_background = 0x7F010000;
        public static int ic_launcher_foreground = 0x7F010001;
    }

    public static final class style {
        private style() {
        }

        public static int AppTheme = 0x7F040000;
    }
}
