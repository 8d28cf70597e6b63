package com.evralix.util;

/**
 * 自定义R类
 */
public final class R {  
      
    private R() {  
        // private default constructor  
    }  
    public static final class style {
        public static final int TextAppearance_Compat_Notification = 2131689769;
        public static final int TextAppearance_Compat_Notification_Info = 2131689770;
        public static final int TextAppearance_Compat_Notification_Line2 = 2131689772;
        public static final int TextAppearance_Compat_Notification_Time = 2131689775;
        public static final int TextAppearance_Compat_Notification_Title = 2131689777;
        public static final int Widget_Compat_NotificationActionContainer = 2131689900;
        public static final int Widget_Compat_NotificationActionText = 2131689901;

        private style() {}
    }
    public static final class string {
        public static final int status_bar_notification_info_overflow = 2131625385;
        public static final int app_name = 2131624787;

        private string() {}
    }
    public static final class layout {
        public static final int notification_action = 2131427661;
        public static final int notification_action_tombstone = 2131427662;
        public static final int notification_template_custom_big = 2131427670;
        public static final int notification_template_icon_group = 2131427671;
        public static final int notification_template_part_chronometer = 2131427675;
        public static final int notification_template_part_time = 2131427676;

        private layout() {}
    }
    public static final class styleable {
        public static final int FontFamilyFont_font = 0;
        public static final int FontFamilyFont_fontStyle = 1;
        public static final int FontFamilyFont_fontWeight = 2;
        public static final int FontFamily_fontProviderAuthority = 0;
        public static final int FontFamily_fontProviderCerts = 1;
        public static final int FontFamily_fontProviderFetchStrategy = 2;
        public static final int FontFamily_fontProviderFetchTimeout = 3;
        public static final int FontFamily_fontProviderPackage = 4;
        public static final int FontFamily_fontProviderQuery = 5;
        
        public static final int[] FontFamilyFont={2130968763, 2130968771, 2130968772};

        public static final int[] FontFamily={2130968765, 2130968766, 2130968767, 2130968768, 2130968769, 2130968770};

        private styleable() {}
    }
    public static final class integer {
        public static final int status_bar_notification_info_maxnum = 2131361802;

        private integer() {}
  	}
    public static final class id {
        public static final int action_container = 2131296313;
        public static final int action_divider = 2131296315;
        public static final int action_image = 2131296316;
        public static final int action_text = 2131296322;
        public static final int actions = 2131296323;
        public static final int async = 2131296333;
        public static final int blocking = 2131296350;
        public static final int chronometer = 2131296462;
        public static final int forever = 2131296670;
        public static final int icon = 2131296715;
        public static final int icon_group = 2131296717;
        public static final int info = 2131296754;
        public static final int italic = 2131296771;
        public static final int line1 = 2131297133;
        public static final int line3 = 2131297134;
        public static final int normal = 2131297398;
        public static final int notification_background = 2131297401;
        public static final int notification_main_column = 2131297402;
        public static final int notification_main_column_container = 2131297403;
        public static final int right_icon = 2131297572;
        public static final int right_side = 2131297574;
        public static final int text = 2131297835;
        public static final int text2 = 2131297836;
        public static final int time = 2131297851;
        public static final int title = 2131297853;

        private id() {}
    }
    public static final class drawable {
        public static final int notification_action_background = 2131231694;
        public static final int notification_bg = 2131231695;
        public static final int notification_bg_low = 2131231696;
        public static final int notification_bg_low_normal = 2131231697;
        public static final int notification_bg_low_pressed = 2131231698;
        public static final int notification_bg_normal = 2131231699;
        public static final int notification_bg_normal_pressed = 2131231700;
        public static final int notification_icon_background = 2131231701;
        public static final int notification_template_icon_bg = 2131231702;
        public static final int notification_template_icon_low_bg = 2131231703;
        public static final int notification_tile_bg = 2131231704;
        public static final int notify_panel_notification_icon_bg = 2131231705;

        private drawable() {}
    }
    public static final class dimen {
        public static final int compat_button_inset_horizontal_material = 2131165344;
        public static final int compat_button_inset_vertical_material = 2131165345;
        public static final int compat_button_padding_horizontal_material = 2131165346;
        public static final int compat_button_padding_vertical_material = 2131165347;
        public static final int compat_control_corner_material = 2131165348;
        public static final int notification_action_icon_size = 2131165488;
        public static final int notification_action_text_size = 2131165489;
        public static final int notification_big_circle_margin = 2131165490;
        public static final int notification_content_margin_start = 2131165491;
        public static final int notification_large_icon_height = 2131165492;
        public static final int notification_large_icon_width = 2131165493;
        public static final int notification_main_column_padding_top = 2131165494;
        public static final int notification_media_narrow_margin = 2131165495;
        public static final int notification_right_icon_size = 2131165496;
        public static final int notification_right_side_padding_top = 2131165497;
        public static final int notification_small_icon_background_padding = 2131165498;
        public static final int notification_small_icon_size_as_large = 2131165499;
        public static final int notification_subtext_size = 2131165500;
        public static final int notification_top_pad = 2131165501;
        public static final int notification_top_pad_large_text = 2131165502;

        private dimen() {}
    }
    public static final class color {
        public static final int notification_action_color_filter = 2131099833;
        public static final int notification_icon_bg_color = 2131099834;
        public static final int ripple_material_light = 2131100003;
        public static final int secondary_text_default_material_light = 2131100005;

        private color() {}
    }
    public static final class bool {
        public static final int abc_action_bar_embed_tabs = 2131034112;

        private bool() {}
    }
    public static final class attr {
        public static final int font = 2130968763;
        public static final int fontProviderAuthority = 2130968765;
        public static final int fontProviderCerts = 2130968766;
        public static final int fontProviderFetchStrategy = 2130968767;
        public static final int fontProviderFetchTimeout = 2130968768;
        public static final int fontProviderPackage = 2130968769;
        public static final int fontProviderQuery = 2130968770;
        public static final int fontStyle = 2130968771;
        public static final int fontWeight = 2130968772;

        private attr() {}
    }
}
