/*
 * Holds fixed int constants grouped into four nested classes: drawables, layouts, styleable arrays
 * with their index constants, and views. Nothing is computed at runtime. Every scalar here is a
 * compile-time constant, so referencing classes inline the value and must be recompiled when a
 * number changes. The int[] fields are not constants, so they are read at runtime.
 */
package com.jalsafen.resources;

/**
 * Only static members and nested classes are declared, so the class serves purely as a namespace.
 */
public final class ResourceIds {
    public static final class DrawableIds {
        /**
         * These values are not evenly spaced, so one id cannot be derived from another by an
         * offset.
         */
        public static final int alpha_to_black = 2130837606;
        public static final int common_full_open_on_phone = 2130837754;
        public static final int common_google_signin_btn_icon_dark = 2130837755;
        public static final int common_google_signin_btn_icon_dark_focused = 2130837756;
        public static final int common_google_signin_btn_icon_dark_normal = 2130837757;
        public static final int common_google_signin_btn_icon_light = 2130837760;
        public static final int common_google_signin_btn_icon_light_focused = 2130837761;
        public static final int common_google_signin_btn_icon_light_normal = 2130837762;
        public static final int common_google_signin_btn_text_dark = 2130837764;
        public static final int common_google_signin_btn_text_dark_focused = 2130837765;
        public static final int common_google_signin_btn_text_dark_normal = 2130837766;
        public static final int common_google_signin_btn_text_light = 2130837769;
        public static final int common_google_signin_btn_text_light_focused = 2130837770;
        public static final int common_google_signin_btn_text_light_normal = 2130837771;
        public static final int ic_white_3_g = 2130838731;
        public static final int ic_white_auto = 2130838732;
        public static final int ic_white_drag_player = 2130838733;
        public static final int ic_white_exit = 2130838734;
        public static final int ic_white_fullscreen = 2130838735;
        public static final int ic_white_hd = 2130838736;
        public static final int ic_white_pause = 2130838737;
        public static final int ic_white_play_arrow = 2130838738;
        public static final int ic_white_reload = 2130838739;
        public static final int ic_white_sd = 2130838740;
        public static final int kmk_exo_bg_bitrate = 2130838806;
        public static final int progress_background = 2130838933;
        public static final int progress_primary = 2130838938;
        public static final int progress_secondary = 2130838939;
        public static final int red_progress = 2130838956;
        public static final int white_thumb = 2130839097;
    }

    public static final class LayoutIds {
        /**
         * The seven values run consecutively from 2130903446 to 2130903452.
         */
        public static final int kmk_exo_video_view = 2130903446;
        public static final int kmk_live_controller = 2130903447;
        public static final int kmk_mp4_controller = 2130903448;
        public static final int kmk_video_controller = 2130903449;
        public static final int kmk_video_surface = 2130903450;
        public static final int kmk_video_view = 2130903451;
        public static final int kmk_vod_controller = 2130903452;

    }

    public static final class StyleableIds {
        /**
         * Each index constant below is a position in this array. For example,
         * AdsAttrs[AdsAttrs_adUnitId] is AdsAttrs[2], which is 2130772016.
         */
        public static final int[] AdsAttrs = {2130772014, 2130772015, 2130772016};
        public static final int AdsAttrs_adSize = 0;
        public static final int AdsAttrs_adSizes = 1;
        public static final int AdsAttrs_adUnitId = 2;

        /**
         * There are two entries, reached through index 0 (fatal error message) and index 1
         * (network error message).
         */
        public static final int[] KmkExoVideoView = {2130772283, 2130772284};
        public static final int KmkExoVideoView_fatal_error_message = 0;
        public static final int KmkExoVideoView_network_error_message = 1;

        public static final int[] LoadingImageView = {
                2130772293, 2130772294, 2130772295};
        /**
         * These indices run opposite to declaration order. circleCrop is 2, so
         * LoadingImageView[LoadingImageView_circleCrop] yields 2130772295, the last element.
         * Reordering the array requires changing these indices to match.
         */
        public static final int LoadingImageView_circleCrop = 2;
        public static final int LoadingImageView_imageAspectRatio = 1;
        public static final int LoadingImageView_imageAspectRatioAdjust = 0;

        /**
         * Here the index order matches the array order: buttonSize is 0, colorScheme is 1 and
         * scopeUris is 2.
         */
        public static final int[] SignInButton = {2130772403, 2130772404, 2130772405};
        public static final int SignInButton_buttonSize = 0;
        public static final int SignInButton_colorScheme = 1;
        public static final int SignInButton_scopeUris = 2;

    }

    public static final class ViewIds {
        public static final int adController = 2131756976;
        public static final int adjust_height = 2131755276;
        public static final int adjust_width = 2131755277;
        public static final int auto = 2131755252;
        public static final int bitrateSwitcher = 2131756986;
        public static final int bufferProgress = 2131756985;
        public static final int contentContainer = 2131756977;
        public static final int contentSurface = 2131756978;
        public static final int containerAction = 2131756994;
        public static final int container_video_time = 2131756988;
        public static final int controllerAnchor = 2131756979;
        /**
         * controllerAnchor, controller_anchor and media_controller_anchor are three separate
         * constants with different values (…979, …991 and …993), so the names are not
         * interchangeable.
         */
        public static final int controller_anchor = 2131756991;
        public static final int dark = 2131755298;
        public static final int fullscreenButton = 2131756987;
        public static final int fullyReload = 2131756981;
        public static final int icon_only = 2131755295;
        public static final int light = 2131755299;
        public static final int loadErrorContainer = 2131756980;
        public static final int loadErrorMessage = 2131756982;
        public static final int actionIcon = 2131756983;
        public static final int actionMessage = 2131756984;
        public static final int media_controller_anchor = 2131756993;
        public static final int none = 2131755231;
        public static final int seekbar = 2131756989;
        public static final int video_frame = 2131756533;
        public static final int time = 2131756532;
        /**
         * video_surface (2131756990) and contentSurface (2131756978) are likewise distinct ids.
         */
        public static final int video_surface = 2131756990;
        public static final int video_view = 2131756992;
        public static final int wide = 2131755297;
        public static final int standard = 2131755296;
    }
}
