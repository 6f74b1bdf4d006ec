package com.valtatec.sdk;

public final class R {
    public static final class drawable {
        public static final int proximity;
        static {
            proximity = 0x7f020031;
        }
        public static final int proximityxxxx = 0x7f020032;
        public static final int proximityxxxxx = 0x7f020033;
    }
    public static final class id {
        public static final int action_settings = 0x7f0d0041;
        public static final int webView;
        static {
            webView = 0x7f0d0014;
        }
    }
    public static final class layout {
        public static final int activity_notify;
        public static final int activity_ranging = 0x7f030001;
        public static final int activity_test = 0x7f030002;
        static {
            activity_notify = 0x7f030000;
        }
    }
    public static final class menu {
        public static final int test = 0x7f0c0000;
    }
    public static final class string {
        public static final int action_settings = 0x7f060000;
        public static final int app_name = 0x7f060001;
        public static final int hello_world = 0x7f060002;
        public static final int title_activity_test = 0x7f060003;
    }
    public static final class dimen {
        public static final int activity_horizontal_margin = 0x7f050000;
        public static final int activity_vertical_margin = 0x7f050001;
    }
}
