package com.tortavel.udiscobase;

/** Automatically generated file. DO NOT MODIFY */
public final class R {
    public static final class style {
        public static final int AppTheme=0x7f050000;
    };
    public static final class drawable {
        public static final int ic_launcher=0x7f020002;
        public static final int udisco_logo=0x7f020003;
    };
    public static final class string {
        public static final int app_name=0x7f040000;
    };

}
