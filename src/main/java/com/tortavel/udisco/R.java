package com.tortavel.udisco;

public final class R {
    public static final class array {
        public static final int AudioSources=0x7f060001;
        public static final int BlinkImplementations=0x7f060000;
    }
    public static final class attr {
    }
    public static final class drawable {
        public static final int dialog_alert=0x7f020000;
        public static final int ic_action_search=0x7f020001;
        public static final int ic_launcher=0x7f020002;
        public static final int udisco_logo=0x7f020003;
    }
    public static final class id {
        public static final int BuyButton=0x7f080005;
        public static final int QuitButton=0x7f080004;
        public static final int audioSourceSpinner=0x7f080002;
        public static final int blinkPatternSpinner=0x7f080001;
        public static final int menu_settings=0x7f080009;
        public static final int seekBarBlue=0x7f080008;
        public static final int seekBarGreen=0x7f080007;
        public static final int seekBarRed=0x7f080006;
        public static final int seekBarSpeed=0x7f080003;
        public static final int textView1=0x7f080000;
    }
    public static final class layout {
        public static final int activity_main=0x7f030000;
        public static final int color_picker=0x7f030001;
    }
    public static final class menu {
        public static final int activity_main=0x7f070000;
    }
    public static final class string {
        public static final int AudioSelectorPrompt=0x7f040005;
        public static final int BlinkSelectorPrompt=0x7f040004;
        public static final int Buy=0x7f04000a;
        public static final int ProInfoText=0x7f040009;
        public static final int Quit=0x7f040008;
        public static final int RootFailedWarning=0x7f040006;
        public static final int Speed=0x7f040007;
        public static final int app_name=0x7f040000;
        public static final int info=0x7f040003;
        public static final int menu_settings=0x7f040001;
        public static final int title_activity_main=0x7f040002;
    }
    public static final class style {
        public static final int AppTheme=0x7f050000;
    }
}
