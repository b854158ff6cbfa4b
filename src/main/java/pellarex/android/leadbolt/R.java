package pellarex.android.leadbolt;

public final class R {
    public static final class attr {
        public static final int adSize = 2130968613;
        public static final int adSizes = 2130968614;
        public static final int adUnitId = 2130968615;
        public static final int buttonSize = 2130968661;
        public static final int circleCrop = 2130968675;
        public static final int colorScheme = 2130968696;
        public static final int font = 2130968781;
        public static final int fontProviderAuthority = 2130968783;
        public static final int fontProviderCerts = 2130968784;
        public static final int fontProviderFetchStrategy = 2130968785;
        public static final int fontProviderFetchTimeout = 2130968786;
        public static final int fontProviderPackage = 2130968787;
        public static final int fontProviderQuery = 2130968788;
        public static final int fontStyle = 2130968789;
        public static final int fontWeight = 2130968790;
        public static final int imageAspectRatio = 2130968808;
        public static final int imageAspectRatioAdjust = 2130968809;
        public static final int scopeUris = 2130968924;
    }

    public static final class bool {
        public static final int abc_action_bar_embed_tabs = 2131034112;
        public static final int dl_leadbolt_344208a2__enabled =
                2131034124;
    }

    public static final class color {
        public static final int common_google_signin_btn_text_dark = 2131099737;
        public static final int common_google_signin_btn_text_dark_default = 2131099738;
        public static final int common_google_signin_btn_text_dark_disabled = 2131099739;
        public static final int common_google_signin_btn_text_dark_focused = 2131099740;
        public static final int common_google_signin_btn_text_dark_pressed = 2131099741;
        public static final int common_google_signin_btn_text_light = 2131099742;
        public static final int common_google_signin_btn_text_light_default = 2131099743;
        public static final int common_google_signin_btn_text_light_disabled = 2131099744;
        public static final int common_google_signin_btn_text_light_focused = 2131099745;
        public static final int common_google_signin_btn_text_light_pressed = 2131099746;
        public static final int common_google_signin_btn_tint = 2131099747;
        public static final int notification_action_color_filter = 2131099812;
        public static final int notification_icon_bg_color = 2131099813;
        public static final int notification_material_background_media_default_color = 2131099814;
        public static final int primary_text_default_material_dark = 2131099819;
        public static final int ripple_material_light = 2131099824;
        public static final int secondary_text_default_material_dark = 2131099827;
        public static final int secondary_text_default_material_light = 2131099828;
    }

    public static final class dimen {
        public static final int compat_button_inset_horizontal_material = 2131165305;
        public static final int compat_button_inset_vertical_material = 2131165306;
        public static final int compat_button_padding_horizontal_material = 2131165307;
        public static final int compat_button_padding_vertical_material = 2131165308;
        public static final int compat_control_corner_material = 2131165309;
        public static final int notification_action_icon_size = 2131165402;
        public static final int notification_action_text_size = 2131165403;
        public static final int notification_big_circle_margin = 2131165404;
        public static final int notification_content_margin_start = 2131165405;
        public static final int notification_large_icon_height = 2131165406;
        public static final int notification_large_icon_width = 2131165407;
        public static final int notification_main_column_padding_top = 2131165408;
        public static final int notification_media_narrow_margin = 2131165409;
        public static final int notification_right_icon_size = 2131165410;
        public static final int notification_right_side_padding_top = 2131165411;
        public static final int notification_small_icon_background_padding = 2131165412;
        public static final int notification_small_icon_size_as_large = 2131165413;
        public static final int notification_subtext_size = 2131165414;
        public static final int notification_top_pad = 2131165415;
        public static final int notification_top_pad_large_text = 2131165416;
    }

    public static final class drawable {
        public static final int common_full_open_on_phone = 2131230950;
        public static final int common_google_signin_btn_icon_dark = 2131230951;
        public static final int common_google_signin_btn_icon_dark_focused = 2131230952;
        public static final int common_google_signin_btn_icon_dark_normal = 2131230953;
        public static final int common_google_signin_btn_icon_dark_normal_background = 2131230954;
        public static final int common_google_signin_btn_icon_disabled = 2131230955;
        public static final int common_google_signin_btn_icon_light = 2131230956;
        public static final int common_google_signin_btn_icon_light_focused = 2131230957;
        public static final int common_google_signin_btn_icon_light_normal = 2131230958;
        public static final int common_google_signin_btn_icon_light_normal_background = 2131230959;
        public static final int common_google_signin_btn_text_dark = 2131230960;
        public static final int common_google_signin_btn_text_dark_focused = 2131230961;
        public static final int common_google_signin_btn_text_dark_normal = 2131230962;
        public static final int common_google_signin_btn_text_dark_normal_background = 2131230963;
        public static final int common_google_signin_btn_text_disabled = 2131230964;
        public static final int common_google_signin_btn_text_light = 2131230965;
        public static final int common_google_signin_btn_text_light_focused = 2131230966;
        public static final int common_google_signin_btn_text_light_normal = 2131230967;
        public static final int common_google_signin_btn_text_light_normal_background = 2131230968;
        public static final int googleg_disabled_color_18 = 2131231005;
        public static final int googleg_standard_color_18 = 2131231006;
        public static final int notification_action_background = 2131231131;
        public static final int notification_bg = 2131231132;
        public static final int notification_bg_low = 2131231133;
        public static final int notification_bg_low_normal = 2131231134;
        public static final int notification_bg_low_pressed = 2131231135;
        public static final int notification_bg_normal = 2131231136;
        public static final int notification_bg_normal_pressed = 2131231137;
        public static final int notification_icon_background = 2131231138;
        public static final int notification_template_icon_bg = 2131231139;
        public static final int notification_template_icon_low_bg = 2131231140;
        public static final int notification_tile_bg = 2131231141;
        public static final int notify_panel_notification_icon_bg = 2131231142;
    }

    public static final class id {
        public static final int action0 = 2131296264;
        public static final int action_container = 2131296291;
        public static final int action_divider = 2131296293;
        public static final int action_image = 2131296294;
        public static final int action_text = 2131296300;
        public static final int actions = 2131296301;
        public static final int adjust_height = 2131296320;
        public static final int adjust_width = 2131296321;
        public static final int async = 2131296326;
        public static final int auto = 2131296327;
        public static final int blocking = 2131296330;
        public static final int cancel_action = 2131296342;
        public static final int chronometer = 2131296352;
        public static final int dark = 2131296377;
        public static final int end_padder = 2131296400;
        public static final int forever = 2131296459;
        public static final int icon = 2131296500;
        public static final int icon_group = 2131296501;
        public static final int icon_only = 2131296502;
        public static final int info = 2131296525;
        public static final int italic = 2131296527;
        public static final int light = 2131296532;
        public static final int line1 = 2131296533;
        public static final int line3 = 2131296534;
        public static final int media_actions = 2131296538;
        public static final int none = 2131296548;
        public static final int normal = 2131296549;
        public static final int notification_background = 2131296550;
        public static final int notification_main_column = 2131296551;
        public static final int notification_main_column_container = 2131296552;
        public static final int right_icon = 2131296575;
        public static final int right_side = 2131296576;
        public static final int standard = 2131296633;
        public static final int status_bar_latest_event_content = 2131296635;
        public static final int text = 2131296642;
        public static final int text2 = 2131296643;
        public static final int time = 2131296666;
        public static final int title = 2131296667;
        public static final int wide = 2131296690;
    }

    public static final class integer {
        public static final int cancel_button_image_alpha = 2131361804;
        public static final int google_play_services_version = 2131361812;
        public static final int status_bar_notification_info_maxnum = 2131361832;
    }

    public static final class layout {
        public static final int notification_action = 2131427438;
        public static final int notification_action_tombstone = 2131427439;
        public static final int notification_media_action = 2131427440;
        public static final int notification_media_cancel_action = 2131427441;
        public static final int notification_template_big_media = 2131427442;
        public static final int notification_template_big_media_custom = 2131427443;
        public static final int notification_template_big_media_narrow = 2131427444;
        public static final int notification_template_big_media_narrow_custom = 2131427445;
        public static final int notification_template_custom_big = 2131427446;
        public static final int notification_template_icon_group = 2131427447;
        public static final int notification_template_lines_media = 2131427448;
        public static final int notification_template_media = 2131427449;
        public static final int notification_template_media_custom = 2131427450;
        public static final int notification_template_part_chronometer = 2131427451;
        public static final int notification_template_part_time = 2131427452;
    }

    public static final class string {
        public static final int common_google_play_services_enable_button = 2131755072;
        public static final int common_google_play_services_enable_text = 2131755073;
        public static final int common_google_play_services_enable_title = 2131755074;
        public static final int common_google_play_services_install_button = 2131755075;
        public static final int common_google_play_services_install_text = 2131755076;
        public static final int common_google_play_services_install_title = 2131755077;
        public static final int common_google_play_services_notification_channel_name = 2131755078;
        public static final int common_google_play_services_notification_ticker = 2131755079;
        public static final int common_google_play_services_unknown_issue = 2131755080;
        public static final int common_google_play_services_unsupported_text = 2131755081;
        public static final int common_google_play_services_update_button = 2131755082;
        public static final int common_google_play_services_update_text = 2131755083;
        public static final int common_google_play_services_update_title = 2131755084;
        public static final int common_google_play_services_updating_text = 2131755085;
        public static final int common_google_play_services_wear_update_text = 2131755086;
        public static final int common_open_on_phone = 2131755087;
        public static final int common_signin_button_text = 2131755088;
        public static final int common_signin_button_text_long = 2131755089;
        public static final int dl_leadbolt_344208a2__api_key =
                2131755106;
        public static final int s1 = 2131755304;
        public static final int s2 = 2131755305;
        public static final int s3 = 2131755306;
        public static final int s4 = 2131755307;
        public static final int s5 = 2131755308;
        public static final int s6 = 2131755309;
        public static final int s7 = 2131755310;
        public static final int status_bar_notification_info_overflow = 2131755320;
    }

    public static final class style {
        public static final int TextAppearance_Compat_Notification = 2131820840;
        public static final int TextAppearance_Compat_Notification_Info = 2131820841;
        public static final int TextAppearance_Compat_Notification_Info_Media = 2131820842;
        public static final int TextAppearance_Compat_Notification_Line2 = 2131820843;
        public static final int TextAppearance_Compat_Notification_Line2_Media = 2131820844;
        public static final int TextAppearance_Compat_Notification_Media = 2131820845;
        public static final int TextAppearance_Compat_Notification_Time = 2131820846;
        public static final int TextAppearance_Compat_Notification_Time_Media = 2131820847;
        public static final int TextAppearance_Compat_Notification_Title = 2131820848;
        public static final int TextAppearance_Compat_Notification_Title_Media = 2131820849;
        public static final int Theme_IAPTheme = 2131820889;
        public static final int Widget_Compat_NotificationActionContainer = 2131820971;
        public static final int Widget_Compat_NotificationActionText = 2131820972;
    }

    public static final class styleable {
        public static final int[] AdsAttrs = { 2130968613, 2130968614, 2130968615 };
        public static final int[] FontFamily = { 2130968783, 2130968784, 2130968785, 2130968786, 2130968787,
                2130968788 };
        public static final int[] FontFamilyFont = { 16844082, 16844083, 16844095, 2130968781, 2130968789,
                2130968790 };
        public static final int[] LoadingImageView = { 2130968675, 2130968808, 2130968809 };
        public static final int[] SignInButton = { 2130968661, 2130968696, 2130968924 };
        public static final int AdsAttrs_adSize = 0;
        public static final int AdsAttrs_adSizes = 1;
        public static final int AdsAttrs_adUnitId = 2;
        public static final int FontFamilyFont_android_font = 0;
        public static final int FontFamilyFont_android_fontStyle = 2;
        public static final int FontFamilyFont_android_fontWeight = 1;
        public static final int FontFamilyFont_font = 3;
        public static final int FontFamilyFont_fontStyle = 4;
        public static final int FontFamilyFont_fontWeight = 5;
        public static final int FontFamily_fontProviderAuthority = 0;
        public static final int FontFamily_fontProviderCerts = 1;
        public static final int FontFamily_fontProviderFetchStrategy = 2;
        public static final int FontFamily_fontProviderFetchTimeout = 3;
        public static final int FontFamily_fontProviderPackage = 4;
        public static final int FontFamily_fontProviderQuery = 5;
        public static final int LoadingImageView_circleCrop = 0;
        public static final int LoadingImageView_imageAspectRatio = 1;
        public static final int LoadingImageView_imageAspectRatioAdjust = 2;
        public static final int SignInButton_buttonSize = 0;
        public static final int SignInButton_colorScheme = 1;
        public static final int SignInButton_scopeUris = 2;
    }
}
