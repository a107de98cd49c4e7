package com.google.android.gms.appindexing;

public final class R {
    public static final class attr {
        public static final int ambientEnabled = 2130772188;
        public static final int buttonSize = 2130772221;
        public static final int cameraBearing = 2130772173;
        public static final int cameraTargetLat = 2130772174;
        public static final int cameraTargetLng = 2130772175;
        public static final int cameraTilt = 2130772176;
        public static final int cameraZoom = 2130772177;
        public static final int circleCrop = 2130772171;
        public static final int colorScheme = 2130772222;
        public static final int imageAspectRatio = 2130772170;
        public static final int imageAspectRatioAdjust = 2130772169;
        public static final int liteMode = 2130772178;
        public static final int mapType = 2130772172;
        public static final int scopeUris = 2130772223;
        public static final int uiCompass = 2130772179;
        public static final int uiMapToolbar = 2130772187;
        public static final int uiRotateGestures = 2130772180;
        public static final int uiScrollGestures = 2130772181;
        public static final int uiTiltGestures = 2130772182;
        public static final int uiZoomControls = 2130772183;
        public static final int uiZoomGestures = 2130772184;
        public static final int useViewLifecycle = 2130772185;
        public static final int zOrderOnTop = 2130772186;
    }

    public static final class color {
        public static final int common_action_bar_splitter = 2131492902;
        public static final int common_google_signin_btn_text_dark = 2131492979;
        public static final int common_google_signin_btn_text_dark_default = 2131492903;
        public static final int common_google_signin_btn_text_dark_disabled = 2131492904;
        public static final int common_google_signin_btn_text_dark_focused = 2131492905;
        public static final int common_google_signin_btn_text_dark_pressed = 2131492906;
        public static final int common_google_signin_btn_text_light = 2131492980;
        public static final int common_google_signin_btn_text_light_default = 2131492907;
        public static final int common_google_signin_btn_text_light_disabled = 2131492908;
        public static final int common_google_signin_btn_text_light_focused = 2131492909;
        public static final int common_google_signin_btn_text_light_pressed = 2131492910;
        public static final int common_plus_signin_btn_text_dark = 2131492981;
        public static final int common_plus_signin_btn_text_dark_default = 2131492911;
        public static final int common_plus_signin_btn_text_dark_disabled = 2131492912;
        public static final int common_plus_signin_btn_text_dark_focused = 2131492913;
        public static final int common_plus_signin_btn_text_dark_pressed = 2131492914;
        public static final int common_plus_signin_btn_text_light = 2131492982;
        public static final int common_plus_signin_btn_text_light_default = 2131492915;
        public static final int common_plus_signin_btn_text_light_disabled = 2131492916;
        public static final int common_plus_signin_btn_text_light_focused = 2131492917;
        public static final int common_plus_signin_btn_text_light_pressed = 2131492918;
    }

    public static final class dimen {
    }

    public static final class drawable {
        public static final int common_full_open_on_phone = 2130837612;
        public static final int common_google_signin_btn_icon_dark = 2130837613;
        public static final int common_google_signin_btn_icon_dark_disabled = 2130837614;
        public static final int common_google_signin_btn_icon_dark_focused = 2130837615;
        public static final int common_google_signin_btn_icon_dark_normal = 2130837616;
        public static final int common_google_signin_btn_icon_dark_pressed = 2130837617;
        public static final int common_google_signin_btn_icon_light = 2130837618;
        public static final int common_google_signin_btn_icon_light_disabled = 2130837619;
        public static final int common_google_signin_btn_icon_light_focused = 2130837620;
        public static final int common_google_signin_btn_icon_light_normal = 2130837621;
        public static final int common_google_signin_btn_icon_light_pressed = 2130837622;
        public static final int common_google_signin_btn_text_dark = 2130837623;
        public static final int common_google_signin_btn_text_dark_disabled = 2130837624;
        public static final int common_google_signin_btn_text_dark_focused = 2130837625;
        public static final int common_google_signin_btn_text_dark_normal = 2130837626;
        public static final int common_google_signin_btn_text_dark_pressed = 2130837627;
        public static final int common_google_signin_btn_text_light = 2130837628;
        public static final int common_google_signin_btn_text_light_disabled = 2130837629;
        public static final int common_google_signin_btn_text_light_focused = 2130837630;
        public static final int common_google_signin_btn_text_light_normal = 2130837631;
        public static final int common_google_signin_btn_text_light_pressed = 2130837632;
        public static final int common_ic_googleplayservices = 2130837633;
        public static final int common_plus_signin_btn_icon_dark = 2130837634;
        public static final int common_plus_signin_btn_icon_dark_disabled = 2130837635;
        public static final int common_plus_signin_btn_icon_dark_focused = 2130837636;
        public static final int common_plus_signin_btn_icon_dark_normal = 2130837637;
        public static final int common_plus_signin_btn_icon_dark_pressed = 2130837638;
        public static final int common_plus_signin_btn_icon_light = 2130837639;
        public static final int common_plus_signin_btn_icon_light_disabled = 2130837640;
        public static final int common_plus_signin_btn_icon_light_focused = 2130837641;
        public static final int common_plus_signin_btn_icon_light_normal = 2130837642;
        public static final int common_plus_signin_btn_icon_light_pressed = 2130837643;
        public static final int common_plus_signin_btn_text_dark = 2130837644;
        public static final int common_plus_signin_btn_text_dark_disabled = 2130837645;
        public static final int common_plus_signin_btn_text_dark_focused = 2130837646;
        public static final int common_plus_signin_btn_text_dark_normal = 2130837647;
        public static final int common_plus_signin_btn_text_dark_pressed = 2130837648;
        public static final int common_plus_signin_btn_text_light = 2130837649;
        public static final int common_plus_signin_btn_text_light_disabled = 2130837650;
        public static final int common_plus_signin_btn_text_light_focused = 2130837651;
        public static final int common_plus_signin_btn_text_light_normal = 2130837652;
        public static final int common_plus_signin_btn_text_light_pressed = 2130837653;
    }

    public static final class id {
        public static final int adjust_height = 2131558451;
        public static final int adjust_width = 2131558452;
        public static final int auto = 2131558464;
        public static final int dark = 2131558465;
        public static final int hybrid = 2131558453;
        public static final int icon_only = 2131558461;
        public static final int light = 2131558466;
        public static final int none = 2131558416;
        public static final int normal = 2131558412;
        public static final int satellite = 2131558454;
        public static final int standard = 2131558462;
        public static final int terrain = 2131558455;
        public static final int wide = 2131558463;
        public static final int wrap_content = 2131558426;
    }

    public static final class integer {
        public static final int google_play_services_version = 2131361798;
    }

    public static final class layout {
    }

    public static final class raw {
    }

    public static final class string {
        public static final int auth_google_play_services_client_facebook_display_name = 2131099849;
        public static final int auth_google_play_services_client_google_display_name = 2131099850;
        public static final int common_google_play_services_api_unavailable_text = 2131099683;
        public static final int common_google_play_services_enable_button = 2131099684;
        public static final int common_google_play_services_enable_text = 2131099685;
        public static final int common_google_play_services_enable_title = 2131099686;
        public static final int common_google_play_services_install_button = 2131099687;
        public static final int common_google_play_services_install_text_phone = 2131099688;
        public static final int common_google_play_services_install_text_tablet = 2131099689;
        public static final int common_google_play_services_install_title = 2131099690;
        public static final int common_google_play_services_invalid_account_text = 2131099691;
        public static final int common_google_play_services_invalid_account_title = 2131099692;
        public static final int common_google_play_services_network_error_text = 2131099693;
        public static final int common_google_play_services_network_error_title = 2131099694;
        public static final int common_google_play_services_notification_ticker = 2131099695;
        public static final int common_google_play_services_restricted_profile_text = 2131099696;
        public static final int common_google_play_services_restricted_profile_title = 2131099697;
        public static final int common_google_play_services_sign_in_failed_text = 2131099698;
        public static final int common_google_play_services_sign_in_failed_title = 2131099699;
        public static final int common_google_play_services_unknown_issue = 2131099700;
        public static final int common_google_play_services_unsupported_text = 2131099701;
        public static final int common_google_play_services_unsupported_title = 2131099702;
        public static final int common_google_play_services_update_button = 2131099703;
        public static final int common_google_play_services_update_text = 2131099704;
        public static final int common_google_play_services_update_title = 2131099705;
        public static final int common_google_play_services_updating_text = 2131099706;
        public static final int common_google_play_services_updating_title = 2131099707;
        public static final int common_google_play_services_wear_update_text = 2131099708;
        public static final int common_open_on_phone = 2131099709;
        public static final int common_signin_button_text = 2131099710;
        public static final int common_signin_button_text_long = 2131099711;
    }

    public static final class style {
    }

    public static final class styleable {
        public static final int[] LoadingImageView = new int[]{R.attr.imageAspectRatioAdjust, R.attr.imageAspectRatio, R.attr.circleCrop};
        public static final int LoadingImageView_circleCrop = 2;
        public static final int LoadingImageView_imageAspectRatio = 1;
        public static final int LoadingImageView_imageAspectRatioAdjust = 0;
        public static final int MapAttrs_ambientEnabled = 16;
        public static final int MapAttrs_cameraBearing = 1;
        public static final int MapAttrs_cameraTargetLat = 2;
        public static final int MapAttrs_cameraTargetLng = 3;
        public static final int MapAttrs_cameraTilt = 4;
        public static final int MapAttrs_cameraZoom = 5;
        public static final int MapAttrs_liteMode = 6;
        public static final int[] MapAttrs = new int[]{R.attr.mapType, R.attr.cameraBearing, R.attr.cameraTargetLat, R.attr.cameraTargetLng, R.attr.cameraTilt, R.attr.cameraZoom, R.attr.liteMode, R.attr.uiCompass, R.attr.uiRotateGestures, R.attr.uiScrollGestures, R.attr.uiTiltGestures, R.attr.uiZoomControls, R.attr.uiZoomGestures, R.attr.useViewLifecycle, R.attr.zOrderOnTop, R.attr.uiMapToolbar, R.attr.ambientEnabled};
        public static final int MapAttrs_mapType = 0;
        public static final int MapAttrs_uiCompass = 7;
        public static final int MapAttrs_uiMapToolbar = 15;
        public static final int MapAttrs_uiRotateGestures = 8;
        public static final int MapAttrs_uiScrollGestures = 9;
        public static final int MapAttrs_uiTiltGestures = 10;
        public static final int MapAttrs_uiZoomControls = 11;
        public static final int MapAttrs_uiZoomGestures = 12;
        public static final int MapAttrs_useViewLifecycle = 13;
        public static final int MapAttrs_zOrderOnTop = 14;
        public static final int[] SignInButton = new int[]{R.attr.buttonSize, R.attr.colorScheme, R.attr.scopeUris};
        public static final int SignInButton_buttonSize = 0;
        public static final int SignInButton_colorScheme = 1;
        public static final int SignInButton_scopeUris = 2;
    }
}
