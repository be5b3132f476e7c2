package com.dalnemex.quadavel;

public final class R {
    private R() {}

    public static final class string {
        private string() {}
        public static int app_name = 0x7f0f001e;
        public static int announced = 0x7f0f001d;
        public static int being_renovated = 0x7f0f0020;
        public static int under_construction = 0x7f0f00b6;
        public static int in_operation = 0x7f0f003b;
        public static int total = 0x7f0f00b5;
        public static int about = 0x7f0f001b;
        public static int close = 0x7f0f0032;
        public static int temples_heading = 0x7f0f00b4;
        public static int finding_temples = 0x7f0f0038;
    }

    public static final class color {
        private color() {}
        public static int navy = 0x7f0502f6;
        public static int gold = 0x7f05005e;
        public static int cream = 0x7f05002f;
        public static int paper = 0x7f0502f9;
        public static int ink = 0x7f050061;
        public static int map_paper = 0x7f050215;
    }

    public static final class drawable {
        private drawable() {}
        public static int card_background = 0x7f070082;
        public static int close_button = 0x7f070083;
        public static int tip_background = 0x7f0700f9;
        public static int about_button = 0x7f070077;
        public static int ic_launcher_foreground = 0x7f070093;
    }

    public static final class mipmap {
        private mipmap() {}
        public static int ic_launcher = 0x7f0d0000;
    }

    public static final class layout {
        private layout() {}
        public static int activity_main = 0x7f0b001c;
    }

    public static final class id {
        private id() {}
        public static int aboutButton = 0x7f08000e;
        public static int countAnnounced = 0x7f080077;
        public static int waiting = 0x7f0801cf;
        public static int countRenovated = 0x7f08007a;
        public static int tip = 0x7f0801b0;
        public static int countConstruction = 0x7f080078;
        public static int aboutCard = 0x7f08000f;
        public static int countTotal = 0x7f08007b;
        public static int mapView = 0x7f0800e2;
        public static int templePage = 0x7f08019e;
        public static int aboutScrim = 0x7f080011;
        public static int aboutClose = 0x7f080010;
        public static int countOperation = 0x7f080079;
        public static int closeTemple = 0x7f08006d;
    }

    public static final class style {
        private style() {}
        public static int Theme_QuadaVel = 0x7f100274;
    }
}
