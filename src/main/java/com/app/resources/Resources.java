/*
 * Holds integer constants in six nested classes, each a set of static final int fields with no
 * methods or mutable state. Within every nested class the fields are declared in ASCII order of
 * their names, and their values strictly rise in that same order. The six value ranges do not
 * overlap, so no two constants in the file share a value. Some constants get their value where
 * they are declared; others are left blank and filled by their class's static block, and that
 * split changes how callers compile against them.
 */
package com.app.resources;

/**
 * Resources is final and has no instance fields, so callers read nested fields such as
 * Resources.IdRes.btn_back directly and nothing depends on creating an instance.
 */
public final class Resources {
    /**
     * IdRes values run from 2131230760 to 2131231750 but are not contiguous: action0 is 2131230760
     * and action_container is 2131230768. A value therefore cannot be derived from another by
     * counting fields, so look each one up by name.
     */
    public static final class IdRes {
        public static final int action0 = 2131230760;

        public static final int action_container = 2131230768;

        public static final int action_divider = 2131230770;

        public static final int action_image = 2131230771;

        public static final int action_text = 2131230777;

        public static final int actions = 2131230778;

        /**
         * Declared without an initializer, so Java requires the static block below to assign it
         * exactly once. Removing that assignment, or adding an initializer here while keeping it,
         * is a compile error.
         */
        public static final int add_content;

        public static final int async = 2131230787;

        public static final int bgLayout = 2131230792;

        public static final int blocking = 2131230793;

        public static final int bottom = 2131230795;

        public static final int btn_back;

        public static final int btn_enter;

        public static final int btn_exit;

        public static final int btn_submit;

        public static final int cancel_action = 2131230811;

        public static final int chronometer = 2131230819;

        public static final int end = 2131230849;

        public static final int end_padder = 2131230850;

        public static final int forever = 2131230859;

        public static final int icon = 2131230870;

        public static final int icon_group = 2131230871;

        public static final int info = 2131230876;

        public static final int italic = 2131230879;

        public static final int layout_privacy_title = 2131231277;

        public static final int layout_recommend_title = 2131231278;

        public static final int layout_terms_title = 2131231279;

        public static final int layout_to_do = 2131231280;

        public static final int left = 2131231281;

        public static final int line = 2131231307;

        public static final int line1 = 2131231308;

        public static final int line3 = 2131231309;

        public static final int loading_dialog = 2131231313;

        public static final int media_actions = 2131231316;

        public static final int none = 2131231325;

        public static final int normal = 2131231326;

        public static final int notification_background = 2131231327;

        public static final int notification_main_column = 2131231328;

        public static final int notification_main_column_container = 2131231329;

        public static final int right = 2131231344;

        public static final int right_icon = 2131231345;

        public static final int right_side = 2131231346;

        public static final int s_v;

        public static final int start = 2131231385;

        public static final int status_bar_latest_event_content = 2131231386;

        public static final int tag_transition_group = 2131231400;

        public static final int text = 2131231404;

        public static final int text2 = 2131231405;

        public static final int text_privacy_title = 2131231408;

        public static final int time = 2131231409;

        public static final int title = 2131231435;

        public static final int top = 2131231441;

        public static final int tv_QQ_tips = 2131231676;

        public static final int tv_bottom_tips = 2131231682;

        public static final int tv_bottom_tips2 = 2131231683;

        public static final int tv_note = 2131231688;

        public static final int tv_privacy_tips;

        public static final int tv_privacy_tips_text;

        public static final int tv_tips = 2131231693;

        public static final int tv_tips_title = 2131231694;

        public static final int web_view;

        public static final int web_view_container;

        static {
            // Fields initialized inline with a literal are compile-time constants, and javac
            // copies them into every class that uses them, so a changed value reaches callers only
            // after those callers are recompiled. The fields assigned in this block are not
            // constant expressions, so callers read them from this class at run time, which also
            // triggers its initialization. These fields also cannot serve as case labels in a
            // switch statement.
            add_content = 2131230781;
            btn_back = 2131230803;
            btn_enter = 2131230804;
            btn_exit = 2131230805;
            btn_submit = 2131230806;
            s_v = 2131231351;
            tv_privacy_tips = 2131231691;
            tv_privacy_tips_text = 2131231692;
            web_view = 2131231749;
            web_view_container = 2131231750;
        }
    }

    /**
     * LayoutRes uses the same split: most entries have inline values, and the rest are blank
     * finals filled below. Its values range from 2131427356 to 2131427614.
     */
    public static final class LayoutRes {
        public static final int activity_privacy_policy;

        public static final int activity_recommend;

        public static final int activity_terms;

        public static final int dialog_login = 2131427368;

        public static final int dialog_prevention;

        public static final int dialog_privacy;

        public static final int dialog_qq;

        public static final int notification_action = 2131427490;

        public static final int notification_action_tombstone = 2131427491;

        public static final int notification_media_action = 2131427492;

        public static final int notification_media_cancel_action = 2131427493;

        public static final int notification_template_big_media = 2131427494;

        public static final int notification_template_big_media_custom = 2131427495;

        public static final int notification_template_big_media_narrow = 2131427496;

        public static final int notification_template_big_media_narrow_custom = 2131427497;

        public static final int notification_template_custom_big = 2131427498;

        public static final int notification_template_icon_group = 2131427499;

        public static final int notification_template_lines_media = 2131427500;

        public static final int notification_template_media = 2131427501;

        public static final int notification_template_media_custom = 2131427502;

        public static final int notification_template_part_chronometer = 2131427503;

        public static final int notification_template_part_time = 2131427504;

        public static final int view_loadingdialog = 2131427614;

        static {
            // These six values keep the rising order. activity_terms at 2131427358 sits below
            // dialog_login at 2131427368, and dialog_qq at 2131427371 sits below
            // notification_action at 2131427490.
            activity_privacy_policy = 2131427356;
            activity_recommend = 2131427357;
            activity_terms = 2131427358;
            dialog_prevention = 2131427369;
            dialog_privacy = 2131427370;
            dialog_qq = 2131427371;
        }
    }

    /**
     * DrawableRes values range from 2131165550 to 2131166279, with gaps such as the jump from
     * dialog_privacy_bg at 2131165601 to ic_nearme_gamecenter at 2131165633.
     */
    public static final class DrawableRes {
        public static final int back_icon = 2131165550;

        public static final int btn_normal = 2131165556;

        public static final int dialog_privacy_bg = 2131165601;

        public static final int ic_nearme_gamecenter;

        public static final int ic_white_back = 2131165634;

        public static final int icon_recommend;

        public static final int notification_action_background = 2131165956;

        public static final int notification_bg = 2131165957;

        public static final int notification_bg_low = 2131165958;

        public static final int notification_bg_low_normal = 2131165959;

        public static final int notification_bg_low_pressed = 2131165960;

        public static final int notification_bg_normal = 2131165961;

        public static final int notification_bg_normal_pressed = 2131165962;

        public static final int notification_icon_background = 2131165963;

        public static final int notification_template_icon_bg = 2131165964;

        public static final int notification_template_icon_low_bg = 2131165965;

        public static final int notification_tile_bg = 2131165966;

        public static final int notify_panel_notification_icon_bg = 2131165967;

        public static final int privacyicon;

        public static final int qq_icon;

        /**
         * The sN names are ordered as strings, not as numbers, and their values follow that order.
         * s1 is 2131165970, s10 through s19 take 2131165971 to 2131165980, s2 is 2131165981, and
         * s20 and s21 follow, so the value for a given N cannot be computed from N.
         */
        public static final int s1;

        public static final int s10;

        public static final int s11;

        public static final int s12;

        public static final int s13;

        public static final int s14;

        public static final int s15;

        public static final int s16;

        public static final int s17;

        public static final int s18;

        public static final int s19;

        public static final int s2;

        public static final int s20;

        public static final int s21;

        /**
         * s22 to s27 take the consecutive values 2131165984 to 2131165989. They come directly
         * after s21 at 2131165983, which is assigned in the static block, and before s3 at
         * 2131165990.
         */
        public static final int s22 = 2131165984;

        public static final int s23 = 2131165985;

        public static final int s24 = 2131165986;

        public static final int s25 = 2131165987;

        public static final int s26 = 2131165988;

        public static final int s27 = 2131165989;

        public static final int s3;

        public static final int s4;

        public static final int s5;

        public static final int s6;

        public static final int s7;

        public static final int s8;

        public static final int s9;

        public static final int settings;

        public static final int shape_loading_dialog = 2131165998;

        public static final int switch_thumb = 2131165999;

        public static final int switch_thumb_off = 2131166000;

        public static final int switch_thumb_on = 2131166001;

        public static final int switch_track = 2131166002;

        public static final int switch_track_off = 2131166003;

        public static final int switch_track_on = 2131166004;

        public static final int yw_game_float_menu_bg;

        public static final int yw_game_menu_black_bg = 2131166279;

        static {
            // Assigns the 27 blank finals of DrawableRes. As with the other static blocks, callers
            // read these fields at run time rather than having them copied in at compile time.
            ic_nearme_gamecenter = 2131165633;
            icon_recommend = 2131165635;
            privacyicon = 2131165968;
            qq_icon = 2131165969;
            // Assignment runs in numeric order, s1 through s21, unlike the declaration order
            // above. The order of these statements does not matter, because each one assigns a
            // distinct field from a literal and reads nothing.
            s1 = 2131165970;
            s2 = 2131165981;
            s3 = 2131165990;
            s4 = 2131165991;
            s5 = 2131165992;
            s6 = 2131165993;
            s7 = 2131165994;
            s8 = 2131165995;
            s9 = 2131165996;
            s10 = 2131165971;
            s11 = 2131165972;
            s12 = 2131165973;
            s13 = 2131165974;
            s14 = 2131165975;
            s15 = 2131165976;
            s16 = 2131165977;
            s17 = 2131165978;
            s18 = 2131165979;
            s19 = 2131165980;
            s20 = 2131165982;
            s21 = 2131165983;
            settings = 2131165997;
            yw_game_float_menu_bg = 2131166278;
        }
    }

    /**
     * StringRes values range from 2131689499 to 2131689800, and the three privacy_tips fields are
     * its only blank finals.
     */
    public static final class StringRes {
        public static final int app_name = 2131689499;

        public static final int confirmed = 2131689541;

        public static final int opt_privacy = 2131689607;

        public static final int opt_terms = 2131689608;

        public static final int privacy_agree = 2131689609;

        public static final int privacy_exit = 2131689610;

        public static final int privacy_tips;

        public static final int privacy_tips_key1;

        public static final int privacy_tips_key2;

        public static final int privacy_tips_text = 2131689614;

        public static final int recommend_tips = 2131689615;

        public static final int recommend_tips_bottom = 2131689616;

        public static final int recommend_tips_bottom2 = 2131689617;

        public static final int recommend_tips_title = 2131689618;

        public static final int status_bar_notification_info_overflow = 2131689620;

        public static final int users_note = 2131689800;

        static {
            // privacy_tips, privacy_tips_key1 and privacy_tips_key2 take 2131689611 to 2131689613.
            // This fills the gap between privacy_exit at 2131689610 and privacy_tips_text at
            // 2131689614.
            privacy_tips = 2131689611;
            privacy_tips_key1 = 2131689612;
            privacy_tips_key2 = 2131689613;
        }
    }

    /**
     * ColorRes values range from 2131034162 to 2131034273, the lowest range in the file.
     */
    public static final class ColorRes {
        public static final int colorAccent = 2131034162;

        public static final int colorBlack = 2131034163;

        public static final int colorBlue;

        public static final int colorGray = 2131034165;

        public static final int colorOrange = 2131034166;

        public static final int colorPrimary = 2131034167;

        public static final int colorPrimaryDark = 2131034168;

        public static final int colorWhite = 2131034169;

        public static final int notification_action_color_filter = 2131034257;

        public static final int notification_icon_bg_color = 2131034258;

        public static final int notification_material_background_media_default_color = 2131034259;

        public static final int primary_text_default_material_dark = 2131034266;

        public static final int ripple_material_light = 2131034271;

        public static final int secondary_text_default_material_dark = 2131034272;

        public static final int secondary_text_default_material_light = 2131034273;

        static {
            // colorBlue's 2131034164 lies between colorBlack at 2131034163 and colorGray at
            // 2131034165, which makes the first eight color values, colorAccent through
            // colorWhite, consecutive.
            colorBlue = 2131034164;
        }
    }

    /**
     * StyleRes values range from 2131755017 to 2131755392, the highest range in the file, and
     * PrivacyThemeDialog is its only blank final.
     */
    public static final class StyleRes {
        public static final int AppTheme = 2131755017;

        public static final int PrivacyThemeDialog;

        public static final int TextAppearance_Compat_Notification = 2131755264;

        public static final int TextAppearance_Compat_Notification_Info = 2131755265;

        public static final int TextAppearance_Compat_Notification_Info_Media = 2131755266;

        public static final int TextAppearance_Compat_Notification_Line2 = 2131755267;

        public static final int TextAppearance_Compat_Notification_Line2_Media = 2131755268;

        public static final int TextAppearance_Compat_Notification_Media = 2131755269;

        public static final int TextAppearance_Compat_Notification_Time = 2131755270;

        public static final int TextAppearance_Compat_Notification_Time_Media = 2131755271;

        public static final int TextAppearance_Compat_Notification_Title = 2131755272;

        public static final int TextAppearance_Compat_Notification_Title_Media = 2131755273;

        public static final int Widget_Compat_NotificationActionContainer = 2131755390;

        public static final int Widget_Compat_NotificationActionText = 2131755391;

        public static final int Widget_Support_CoordinatorLayout = 2131755392;

        static {
            // PrivacyThemeDialog at 2131755197 sits between AppTheme at 2131755017 and
            // TextAppearance_Compat_Notification at 2131755264, which keeps the rising order of
            // the class.
            PrivacyThemeDialog = 2131755197;
        }
    }
}
