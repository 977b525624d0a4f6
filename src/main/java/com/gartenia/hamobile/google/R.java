package com.gartenia.hamobile.google;

public final class R {
    public static final class array {
        public static final int google_play_iap_bundles = 2131099650;
        public static final int google_play_iap_descriptions = 2131099652;
        public static final int google_play_iap_prices = 2131099653;
        public static final int google_play_iap_titles = 2131099651;
        public static final int wallpaper_settings_background_labels = 2131099648;
        public static final int wallpaper_settings_background_values = 2131099649;
    }
    public static final class attr {
    }
    public static final class bool {
        public static final int debugDisableNotifications = 2131165184;
        public static final int debugUseAndroidTestPurchased = 2131165186;
        public static final int useAmazonIap = 2131165185;
    }
    public static final class drawable {
        public static final int close = 2130837504;
        public static final int facebook_icon = 2130837505;
        public static final int icon = 2130837506;
        public static final int loading = 2130837507;
    }
    public static final class id {
        public static final int game_gl_surfaceview = 2131296257;
        public static final int textField = 2131296256;
    }
    public static final class layout {
        public static final int game_demo = 2130903040;
    }
    public static final class string {
        public static final int amazon_store_url = 2131034149;
        public static final int app_name = 2131034112;
        public static final int chartboost_app_id_debug = 2131034123;
        public static final int chartboost_app_id_release = 2131034125;
        public static final int chartboost_app_signature_debug = 2131034124;
        public static final int chartboost_app_signature_release = 2131034126;
        public static final int email_body = 2131034138;
        public static final int email_chooser_title = 2131034139;
        public static final int email_subject = 2131034137;
        public static final int facebookAppId = 2131034116;
        public static final int facebookAppSecret = 2131034117;
        public static final int facebookWallPostDescription = 2131034119;
        public static final int facebookWallPostLink = 2131034118;
        public static final int facebook_achievement_url = 2131034120;
        public static final int flurry_api_key = 2131034129;
        public static final int game_name = 2131034114;
        public static final int game_name_alt = 2131034115;
        public static final int google_play_iap_unit = 2131034113;
        public static final int google_store_url = 2131034150;
        public static final int hasoffers_advertiser_id = 2131034127;
        public static final int hasoffers_app_key = 2131034128;
        public static final int help_email_body = 2131034142;
        public static final int help_email_recipient = 2131034140;
        public static final int help_email_subject = 2131034141;
        public static final int new_version_dialog_cancel = 2131034134;
        public static final int new_version_dialog_cancel_force_update = 2131034135;
        public static final int new_version_dialog_message = 2131034131;
        public static final int new_version_dialog_message_force_update = 2131034132;
        public static final int new_version_dialog_ok = 2131034133;
        public static final int new_version_dialog_title = 2131034130;
        public static final int sms_body = 2131034136;
        public static final int tapjoy_app_id = 2131034121;
        public static final int tapjoy_secret_key = 2131034122;
        public static final int twitter_chooser_title = 2131034143;
        public static final int twitter_easy_tweet = 2131034144;
        public static final int wallpaper_description = 2131034145;
        public static final int wallpaper_label = 2131034146;
        public static final int wallpaper_settings_background_key = 2131034148;
        public static final int wallpaper_settings_background_title = 2131034147;
    }
    public static final class style {
        public static final int editable_textfield = 2131230720;
    }
    public static final class xml {
        public static final int fishwallpaper = 2130968576;
        public static final int wallpaper_preferences = 2130968577;
    }
}
