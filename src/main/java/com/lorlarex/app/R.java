package com.lorlarex.app;

/**
 * Android resource identifier constants.
 */
public final class R {

    private R() {}

    /**
     * Color resource identifiers.
     */
    public static final class color {
        private color() {}

        /** @color/colorPrimary */
        public static int colorPrimary = 2131099702;

        /** @color/iconBackground */
        public static int iconBackground = 2131099774;

        /** @color/notification_icon_color */
        public static int notification_icon_color = 2131100602;

        /** @color/splashscreen_background */
        public static int splashscreen_background = 2131100618;
    }

    /**
     * Drawable resource identifiers.
     */
    public static final class drawable {
        private drawable() {}

        /** @drawable/assets_herocelebration */
        public static int assets_herocelebration = 2131230841;

        /** @drawable/assets_icon */
        public static int assets_icon = 2131230842;

        /** @drawable/assets_whatsappicon */
        public static int assets_whatsappicon = 2131230843;

        /** @drawable/assets_wordmark */
        public static int assets_wordmark = 2131230844;

        /** @drawable/ic_launcher_background */
        public static int ic_launcher_background = 2131230981;

        /** @drawable/location_foreground_service_icon */
        public static int location_foreground_service_icon = 2131230996;

        /** @drawable/node_modules_exporouter_assets_arrow_down */
        public static int node_modules_exporouter_assets_arrow_down = 2131231133;

        /** @drawable/node_modules_exporouter_assets_arrow_right */
        public static int node_modules_exporouter_assets_arrow_right = 2131231134;

        /** @drawable/node_modules_exporouter_assets_checkmark */
        public static int node_modules_exporouter_assets_checkmark = 2131231135;

        /** @drawable/node_modules_exporouter_assets_error */
        public static int node_modules_exporouter_assets_error = 2131231136;

        /** @drawable/node_modules_exporouter_assets_file */
        public static int node_modules_exporouter_assets_file = 2131231137;

        /** @drawable/node_modules_exporouter_assets_forward */
        public static int node_modules_exporouter_assets_forward = 2131231138;

        /** @drawable/node_modules_exporouter_assets_pkg */
        public static int node_modules_exporouter_assets_pkg = 2131231139;

        /** @drawable/node_modules_exporouter_assets_reactnavigation_elements_backicon */
        public static int node_modules_exporouter_assets_reactnavigation_elements_backicon = 2131231140;

        /** @drawable/node_modules_exporouter_assets_reactnavigation_elements_backiconmask */
        public static int node_modules_exporouter_assets_reactnavigation_elements_backiconmask = 2131231141;

        /** @drawable/node_modules_exporouter_assets_reactnavigation_elements_clearicon */
        public static int node_modules_exporouter_assets_reactnavigation_elements_clearicon = 2131231142;

        /** @drawable/node_modules_exporouter_assets_reactnavigation_elements_closeicon */
        public static int node_modules_exporouter_assets_reactnavigation_elements_closeicon = 2131231143;

        /** @drawable/node_modules_exporouter_assets_reactnavigation_elements_searchicon */
        public static int node_modules_exporouter_assets_reactnavigation_elements_searchicon = 2131231144;

        /** @drawable/node_modules_exporouter_assets_sitemap */
        public static int node_modules_exporouter_assets_sitemap = 2131231145;

        /** @drawable/node_modules_exporouter_assets_unmatched */
        public static int node_modules_exporouter_assets_unmatched = 2131231146;

        /** @drawable/notification_icon */
        public static int notification_icon = 2131231154;

        /** @drawable/rn_edit_text_material */
        public static int rn_edit_text_material = 2131231165;

        /** @drawable/splashscreen_logo */
        public static int splashscreen_logo = 2131231173;
    }

    /**
     * Integer resource identifiers.
     */
    public static final class integer {
        private integer() {}

        /** @integer/react_native_dev_server_port */
        public static int react_native_dev_server_port = 2131427402;
    }

    /**
     * Mipmap resource identifiers.
     */
    public static final class mipmap {
        private mipmap() {}

        /** @mipmap/ic_launcher */
        public static int ic_launcher = 2131755008;

        /** @mipmap/ic_launcher_foreground */
        public static int ic_launcher_foreground = 2131755009;

        /** @mipmap/ic_launcher_monochrome */
        public static int ic_launcher_monochrome = 2131755010;

        /** @mipmap/ic_launcher_round */
        public static int ic_launcher_round = 2131755011;
    }

    /**
     * Raw resource identifiers.
     */
    public static final class raw {
        private raw() {}

        /** @raw/assets_sounds_productadded */
        public static int assets_sounds_productadded = 2131886080;

        /** @raw/keep */
        public static int keep = 2131886083;

        /** @raw/node_modules_expogooglefonts_materialsymbols_400regular_materialsymbols_400regular */
        public static int node_modules_expogooglefonts_materialsymbols_400regular_materialsymbols_400regular = 2131886084;
    }

    /**
     * String resource identifiers.
     */
    public static final class string {
        private string() {}

        /** @string/app_name */
        public static int app_name = 2131951647;

        /** @string/com_google_firebase_crashlytics_mapping_file_id */
        public static int com_google_firebase_crashlytics_mapping_file_id = 2131951706;

        /** @string/com_google_firebase_crashlytics_version_control_info */
        public static int com_google_firebase_crashlytics_version_control_info = 2131951707;

        /** @string/expo_runtime_version */
        public static int expo_runtime_version = 2131951807;

        /** @string/expo_splash_screen_resize_mode */
        public static int expo_splash_screen_resize_mode = 2131951808;

        /** @string/gcm_defaultSenderId */
        public static int gcm_defaultSenderId = 2131951828;

        /** @string/google_api_key */
        public static int google_api_key = 2131951832;

        /** @string/google_app_id */
        public static int google_app_id = 2131951833;

        /** @string/google_crash_reporting_api_key */
        public static int google_crash_reporting_api_key = 2131951834;

        /** @string/google_storage_bucket */
        public static int google_storage_bucket = 2131951835;

        /** @string/project_id */
        public static int project_id = 2131952049;

        /** @string/react_native_dev_server_ip */
        public static int react_native_dev_server_ip = 2131952053;
    }

    /**
     * Style resource identifiers.
     */
    public static final class style {
        private style() {}

        /** @style/AppTheme */
        public static int AppTheme = 2132017165;

        /** @style/Theme.App.SplashScreen */
        public static int Theme_App_SplashScreen = 2132017803;
    }
}
