package androidx.core;

public final class R {
    private R() {
    }

    public static final class styleable {
        public static final int[] ColorStateListItem;
        public static final int ColorStateListItem_alpha = 2;
        public static final int ColorStateListItem_android_alpha = 1;
        public static final int ColorStateListItem_android_color = 0;
        public static final int[] FontFamily;
        public static final int FontFamily_fontProviderAuthority = 0;
        public static final int FontFamily_fontProviderCerts = 1;
        public static final int FontFamily_fontProviderFetchStrategy = 2;
        public static final int FontFamily_fontProviderFetchTimeout = 3;
        public static final int FontFamily_fontProviderPackage = 4;
        public static final int FontFamily_fontProviderQuery = 5;
        public static final int[] FontFamilyFont;
        public static final int FontFamilyFont_android_font = 0;
        public static final int FontFamilyFont_android_fontStyle = 2;
        public static final int FontFamilyFont_android_fontVariationSettings = 4;
        public static final int FontFamilyFont_android_fontWeight = 1;
        public static final int FontFamilyFont_android_ttcIndex = 3;
        public static final int FontFamilyFont_font = 5;
        public static final int FontFamilyFont_fontStyle = 6;
        public static final int FontFamilyFont_fontVariationSettings = 7;
        public static final int FontFamilyFont_fontWeight = 8;
        public static final int FontFamilyFont_ttcIndex = 9;
        public static final int[] GradientColor;
        public static final int[] GradientColorItem;
        public static final int GradientColorItem_android_color = 0;
        public static final int GradientColorItem_android_offset = 1;
        public static final int GradientColor_android_centerColor = 7;
        public static final int GradientColor_android_centerX = 3;
        public static final int GradientColor_android_centerY = 4;
        public static final int GradientColor_android_endColor = 1;
        public static final int GradientColor_android_endX = 10;
        public static final int GradientColor_android_endY = 11;
        public static final int GradientColor_android_gradientRadius = 5;
        public static final int GradientColor_android_startColor = 0;
        public static final int GradientColor_android_startX = 8;
        public static final int GradientColor_android_startY = 9;
        public static final int GradientColor_android_tileMode = 6;
        public static final int GradientColor_android_type = 2;

        static {
            int[] colorStateListItemAttrs = new int[]{16843173, 16843551, R.attr.alpha};
            ColorStateListItem = colorStateListItemAttrs;
            int[] fontFamilyAttrs = new int[]{R.attr.fontProviderAuthority, R.attr.fontProviderCerts, R.attr.fontProviderFetchStrategy, R.attr.fontProviderFetchTimeout, R.attr.fontProviderPackage, R.attr.fontProviderQuery};
            FontFamily = fontFamilyAttrs;
            int[] fontFamilyFontAttrs = new int[]{16844082, 16844083, 16844095, 16844143, 16844144, R.attr.font, R.attr.fontStyle, R.attr.fontVariationSettings, R.attr.fontWeight, R.attr.ttcIndex};
            FontFamilyFont = fontFamilyFontAttrs;
            int[] gradientColorAttrs = new int[]{16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048, 16844049, 16844050, 16844051};
            GradientColor = gradientColorAttrs;
            int[] gradientColorItemAttrs = new int[]{16843173, 16844052};
            GradientColorItem = gradientColorItemAttrs;
        }

        private styleable() {
        }
    }

    public static final class style {
        public static final int TextAppearance_Compat_Notification = 2131820824;
        public static final int TextAppearance_Compat_Notification_Info = 2131820825;
        public static final int TextAppearance_Compat_Notification_Line2 = 2131820827;
        public static final int TextAppearance_Compat_Notification_Time = 2131820830;
        public static final int TextAppearance_Compat_Notification_Title = 2131820832;
        public static final int Widget_Compat_NotificationActionContainer = 2131820999;
        public static final int Widget_Compat_NotificationActionText = 2131821000;

        private style() {
        }
    }

    public static final class string {
        public static final int status_bar_notification_info_overflow = 2131755098;

        private string() {
        }
    }

    public static final class layout {
        public static final int notification_action = 2131558469;
        public static final int notification_action_tombstone = 2131558470;
        public static final int notification_template_custom_big = 2131558480;
        public static final int notification_template_icon_group = 2131558481;
        public static final int notification_template_part_chronometer = 2131558485;
        public static final int notification_template_part_time = 2131558486;

        private layout() {
        }
    }

    public static final class integer {
        public static final int status_bar_notification_info_maxnum = 2131427343;

        private integer() {
        }
    }

    public static final class id {
        public static final int action_container = 2131361807;
        public static final int action_divider = 2131361809;
        public static final int action_image = 2131361810;
        public static final int action_text = 2131361817;
        public static final int actions = 2131361818;
        public static final int async = 2131361828;
        public static final int blocking = 2131361841;
        public static final int chronometer = 2131361853;
        public static final int forever = 2131361925;
        public static final int icon = 2131361937;
        public static final int icon_group = 2131361938;
        public static final int info = 2131361944;
        public static final int italic = 2131361946;
        public static final int line1 = 2131361953;
        public static final int line3 = 2131361954;
        public static final int normal = 2131361980;
        public static final int notification_background = 2131361982;
        public static final int notification_main_column = 2131361983;
        public static final int notification_main_column_container = 2131361984;
        public static final int right_icon = 2131362048;
        public static final int right_side = 2131362049;
        public static final int tag_transition_group = 2131362106;
        public static final int tag_unhandled_key_event_manager = 2131362107;
        public static final int tag_unhandled_key_listeners = 2131362108;
        public static final int text = 2131362109;
        public static final int text2 = 2131362110;
        public static final int time = 2131362125;
        public static final int title = 2131362128;

        private id() {
        }
    }

    public static final class drawable {
        public static final int notification_action_background = 2131230872;
        public static final int notification_bg = 2131230873;
        public static final int notification_bg_low = 2131230874;
        public static final int notification_bg_low_normal = 2131230875;
        public static final int notification_bg_low_pressed = 2131230876;
        public static final int notification_bg_normal = 2131230877;
        public static final int notification_bg_normal_pressed = 2131230878;
        public static final int notification_icon_background = 2131230879;
        public static final int notification_template_icon_bg = 2131230880;
        public static final int notification_template_icon_low_bg = 2131230881;
        public static final int notification_tile_bg = 2131230882;
        public static final int notify_panel_notification_icon_bg = 2131230883;

        private drawable() {
        }
    }

    public static final class dimen {
        public static final int compat_button_inset_horizontal_material = 2131165264;
        public static final int compat_button_inset_vertical_material = 2131165265;
        public static final int compat_button_padding_horizontal_material = 2131165266;
        public static final int compat_button_padding_vertical_material = 2131165267;
        public static final int compat_control_corner_material = 2131165268;
        public static final int compat_notification_large_icon_max_height = 2131165269;
        public static final int compat_notification_large_icon_max_width = 2131165270;
        public static final int notification_action_icon_size = 2131165386;
        public static final int notification_action_text_size = 2131165387;
        public static final int notification_big_circle_margin = 2131165388;
        public static final int notification_content_margin_start = 2131165389;
        public static final int notification_large_icon_height = 2131165390;
        public static final int notification_large_icon_width = 2131165391;
        public static final int notification_main_column_padding_top = 2131165392;
        public static final int notification_media_narrow_margin = 2131165393;
        public static final int notification_right_icon_size = 2131165394;
        public static final int notification_right_side_padding_top = 2131165395;
        public static final int notification_small_icon_background_padding = 2131165396;
        public static final int notification_small_icon_size_as_large = 2131165397;
        public static final int notification_subtext_size = 2131165398;
        public static final int notification_top_pad = 2131165399;
        public static final int notification_top_pad_large_text = 2131165400;

        private dimen() {
        }
    }

    public static final class color {
        public static final int notification_action_color_filter = 2131099773;
        public static final int notification_icon_bg_color = 2131099774;
        public static final int ripple_material_light = 2131099785;
        public static final int secondary_text_default_material_light = 2131099787;

        private color() {
        }
    }

    public static final class attr {
        public static final int alpha = 2130968615;
        public static final int font = 2130968814;
        public static final int fontProviderAuthority = 2130968816;
        public static final int fontProviderCerts = 2130968817;
        public static final int fontProviderFetchStrategy = 2130968818;
        public static final int fontProviderFetchTimeout = 2130968819;
        public static final int fontProviderPackage = 2130968820;
        public static final int fontProviderQuery = 2130968821;
        public static final int fontStyle = 2130968822;
        public static final int fontVariationSettings = 2130968823;
        public static final int fontWeight = 2130968824;
        public static final int ttcIndex = 2130969160;

        private attr() {
        }
    }
}
