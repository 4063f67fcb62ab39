/*
 * Holds only int constants, grouped by kind into four static nested holder classes: layouts, one
 * menu, strings and views. Nothing here runs code or keeps mutable state, so no call order
 * matters; callers read a value through its qualified path, for example
 * WalletResourceIds.StringResourceIds.wallet_next. Every field is a static final int with a
 * literal initializer, which makes it a compile-time constant that javac copies into each class
 * that reads it. The four groups use number ranges that do not overlap: layouts sit below
 * 2130903699, strings between 2131362019 and 2131364993, views between 2131755008 and 2131757925,
 * and the menu value is 2131820617. So a bare number from one of these fields can be traced back
 * to its group.
 */
package com.norvanor.wallet;

/**
 * Final, so it cannot be subclassed. It has no fields or methods of its own and acts only as a
 * namespace for the nested holders. Those holders are static, so callers reach them by class name
 * alone and never need an instance of this outer class.
 */
public final class WalletResourceIds {

    /**
     * Layout values run from 2130903040 to 2130903698 and rise in declaration order, but the
     * sequence has holes. abc_select_dialog_material is 2130903066 while the next field,
     * activity_grant_layout, is 2130903129. An id therefore cannot be found by adding an offset to
     * a neighbour's value; each one has to be read by name.
     */
    public static final class LayoutResourceIds {
        /**
         * Because this is a static final int set from a literal, javac puts 2130903040 straight
         * into every class that refers to it. If the number here changes, classes compiled earlier
         * keep the old value until they are recompiled as well. The same holds for every other
         * field in this file.
         */
        public static final int abc_action_bar_title_item = 2130903040;
        public static final int abc_action_bar_up_container = 2130903041;
        public static final int abc_action_bar_view_list_nav_layout = 2130903042;
        public static final int abc_action_menu_item_layout = 2130903043;
        public static final int abc_action_menu_layout = 2130903044;
        public static final int abc_action_mode_bar = 2130903045;
        public static final int abc_action_mode_close_item_material = 2130903046;
        public static final int abc_activity_chooser_view = 2130903047;
        public static final int abc_activity_chooser_view_list_item = 2130903048;
        public static final int abc_alert_dialog_button_bar_material = 2130903049;
        public static final int abc_alert_dialog_material = 2130903050;
        public static final int abc_alert_dialog_title_material = 2130903051;
        public static final int abc_dialog_title_material = 2130903052;
        public static final int abc_expanded_menu_layout = 2130903053;
        public static final int abc_list_menu_item_checkbox = 2130903054;
        public static final int abc_list_menu_item_icon = 2130903055;
        public static final int abc_list_menu_item_layout = 2130903056;
        public static final int abc_list_menu_item_radio = 2130903057;
        public static final int abc_popup_menu_header_item_layout = 2130903058;
        public static final int abc_popup_menu_item_layout = 2130903059;
        public static final int abc_screen_content_include = 2130903060;
        public static final int abc_screen_simple = 2130903061;
        public static final int abc_screen_simple_overlay_action_mode = 2130903062;
        public static final int abc_screen_toolbar = 2130903063;
        public static final int abc_search_dropdown_item_icons_2line = 2130903064;
        public static final int abc_search_view = 2130903065;
        public static final int abc_select_dialog_material = 2130903066;
        /**
         * From here the values jump from 2130903066 to 2130903129, one of the larger gaps in this
         * group. No field in this class holds a value in between.
         */
        public static final int activity_grant_layout = 2130903129;
        public static final int activity_otp_input = 2130903167;
        public static final int activity_search_country = 2130903187;
        public static final int activity_verify_phone = 2130903229;
        public static final int activity_wallet_home = 2130903234;
        public static final int fragment_wallet_header = 2130903392;
        /**
         * The h5_ layout fields from here through h5_web_content take the consecutive values
         * 2130903403 to 2130903426. Code outside this class must still use each field by name,
         * because nothing in this class enforces that spacing.
         */
        public static final int h5_action_sheet = 2130903403;
        public static final int h5_activity = 2130903404;
        public static final int h5_app_dev_item = 2130903405;
        public static final int h5_as_cancel_button = 2130903406;
        public static final int h5_as_default_button = 2130903407;
        public static final int h5_custom_dialog = 2130903408;
        public static final int h5_dev_setting_layout = 2130903409;
        public static final int h5_dev_settings = 2130903410;
        public static final int h5_dialog = 2130903411;
        public static final int h5_font_bar = 2130903412;
        public static final int h5_fragment = 2130903413;
        public static final int h5_loading = 2130903414;
        public static final int h5_loading_fragment = 2130903415;
        public static final int h5_nav_menu_item = 2130903416;
        public static final int h5_navigation_bar = 2130903417;
        public static final int h5_network_check_activity = 2130903418;
        public static final int h5_popmenu = 2130903419;
        public static final int h5_prompt_input_dialog = 2130903420;
        public static final int h5_pull_header = 2130903421;
        public static final int h5_tabbaritem = 2130903422;
        public static final int h5_tip = 2130903423;
        public static final int h5_toast = 2130903424;
        public static final int h5_trans_web_content = 2130903425;
        public static final int h5_web_content = 2130903426;
        /**
         * The two item_ layouts take 2130903436 and 2130903437, right after the h5_ run ends at
         * 2130903426. The nine values in between belong to no field here.
         */
        public static final int item_country_code = 2130903436;
        public static final int item_grant_permission = 2130903437;
        /**
         * notification_action_tombstone is 2130903578 and the next field,
         * notification_media_action, is 2130903580. No field takes 2130903579, so neighbouring
         * names do not always differ by one.
         */
        public static final int notification_action = 2130903577;
        public static final int notification_action_tombstone = 2130903578;
        public static final int notification_media_action = 2130903580;
        public static final int notification_media_cancel_action = 2130903581;
        public static final int notification_template_big_media = 2130903582;
        public static final int notification_template_big_media_custom = 2130903583;
        public static final int notification_template_big_media_narrow = 2130903584;
        public static final int notification_template_big_media_narrow_custom = 2130903585;
        public static final int notification_template_custom_big = 2130903586;
        public static final int notification_template_icon_group = 2130903587;
        public static final int notification_template_lines_media = 2130903588;
        public static final int notification_template_media = 2130903589;
        public static final int notification_template_media_custom = 2130903590;
        public static final int notification_template_part_chronometer = 2130903591;
        public static final int notification_template_part_time = 2130903592;
        public static final int select_dialog_item_material = 2130903604;
        public static final int select_dialog_multichoice_material = 2130903605;
        public static final int select_dialog_singlechoice_material = 2130903606;
        public static final int support_simple_spinner_dropdown_item = 2130903612;
        /**
         * This is the largest layout value, 2130903698. It is still below the smallest string
         * value, 2131362019, so layout and string numbers cannot collide.
         */
        public static final int view_primary_toolbar = 2130903698;
    }

    /**
     * Holds a single constant. Like every field here, it is read through the nested class name,
     * for example WalletResourceIds.MenuResourceIds.menu_phone_registeration.
     */
    public static final class MenuResourceIds {
        /**
         * At 2131820617 this is the largest value in the file. It sits 15663030 below
         * Integer.MAX_VALUE, 2147483647, so it fits a plain decimal int literal. A literal above
         * that limit would not compile as an int without being written another way.
         */
        public static final int menu_phone_registeration = 2131820617;
    }

    /**
     * String values lie between 2131362019 and 2131364993 but do not follow declaration order.
     * abc_capital_on is 2131362028, the next field abc_font_family_body_1_material jumps to
     * 2131364920, and abc_search_hint then drops back to 2131362029. Sorting or scanning fields by
     * value will not give the same order as reading them top to bottom.
     */
    public static final class StringResourceIds {
        public static final int abc_action_bar_home_description = 2131362019;
        public static final int abc_action_bar_home_description_format = 2131362020;
        public static final int abc_action_bar_home_subtitle_description_format = 2131362021;
        public static final int abc_action_bar_up_description = 2131362022;
        public static final int abc_action_menu_overflow_description = 2131362023;
        public static final int abc_action_mode_done = 2131362024;
        public static final int abc_activity_chooser_view_see_all = 2131362025;
        public static final int abc_activitychooserview_choose_application = 2131362026;
        public static final int abc_capital_off = 2131362027;
        public static final int abc_capital_on = 2131362028;
        /**
         * The twelve abc_font_family_ fields from here to abc_font_family_title_material take
         * consecutive values 2131364920 to 2131364931. That run lies outside the 2131362019 to
         * 2131362037 run of the other abc_ strings.
         */
        public static final int abc_font_family_body_1_material = 2131364920;
        public static final int abc_font_family_body_2_material = 2131364921;
        public static final int abc_font_family_button_material = 2131364922;
        public static final int abc_font_family_caption_material = 2131364923;
        public static final int abc_font_family_display_1_material = 2131364924;
        public static final int abc_font_family_display_2_material = 2131364925;
        public static final int abc_font_family_display_3_material = 2131364926;
        public static final int abc_font_family_display_4_material = 2131364927;
        public static final int abc_font_family_headline_material = 2131364928;
        public static final int abc_font_family_menu_material = 2131364929;
        public static final int abc_font_family_subhead_material = 2131364930;
        public static final int abc_font_family_title_material = 2131364931;
        public static final int abc_search_hint = 2131362029;
        public static final int abc_searchview_description_clear = 2131362030;
        public static final int abc_searchview_description_query = 2131362031;
        public static final int abc_searchview_description_search = 2131362032;
        public static final int abc_searchview_description_submit = 2131362033;
        public static final int abc_searchview_description_voice = 2131362034;
        public static final int abc_shareactionprovider_share_with = 2131362035;
        public static final int abc_shareactionprovider_share_with_application = 2131362036;
        public static final int abc_toolbar_collapse_description = 2131362037;
        /**
         * Each name with a _new suffix is a separate constant with its own value, here 2131364810
         * and 2131364811. Choosing one field or the other decides which entry a caller gets, so
         * the two cannot be swapped without changing what is shown.
         */
        public static final int h5_DNS_resolution_failed = 2131364810;
        public static final int h5_DNS_resolution_failed_new = 2131364811;
        public static final int h5_SSL_certificate_error = 2131364812;
        public static final int h5_SSL_certificate_error_new = 2131364813;
        public static final int h5_URL_error = 2131364814;
        public static final int h5_URL_error_new = 2131364815;
        public static final int h5_add_favorites_failed = 2131364816;
        public static final int h5_add_favorites_success = 2131364817;
        public static final int h5_app_name = 2131364818;
        public static final int h5_backward = 2131364819;
        /**
         * The h5_ strings mix two runs of numbers. Most take values from 2131364810 to 2131364908,
         * while the h5_biz_ fields here and some others, such as h5_blank, h5_record and
         * h5_sub_url_error_msg, take 2131364963 to 2131364982. That is why h5_browser_provider,
         * right below, falls back to 2131364820.
         */
        public static final int h5_biz_already_in_service = 2131364963;
        public static final int h5_biz_cannot_find_service = 2131364964;
        public static final int h5_biz_cannot_save_result = 2131364965;
        public static final int h5_biz_no_permission = 2131364966;
        public static final int h5_biz_service_already_started = 2131364967;
        public static final int h5_blank = 2131364968;
        public static final int h5_browser_provider = 2131364820;
        /**
         * h5_bug_me_err_user and h5_bug_me_error_param continue the second h5_ run with 2131364969
         * and 2131364970, even though they sit between fields from the first run.
         */
        public static final int h5_bug_me_err_user = 2131364969;
        public static final int h5_bug_me_error_param = 2131364970;
        public static final int h5_camera_photo = 2131364821;
        public static final int h5_cancel_select = 2131364822;
        public static final int h5_choose_camera = 2131364971;
        public static final int h5_choosedate = 2131364823;
        public static final int h5_choosetime = 2131364824;
        public static final int h5_close = 2131364825;
        public static final int h5_copied = 2131364826;
        public static final int h5_datecancel = 2131364827;
        public static final int h5_datevalid = 2131364828;
        public static final int h5_default_cancel = 2131364829;
        public static final int h5_default_confirm = 2131364830;
        public static final int h5_delete_msg = 2131364972;
        public static final int h5_dev_app_toast = 2131364973;
        public static final int h5_dev_note = 2131364974;
        public static final int h5_download_succeed = 2131364831;
        public static final int h5_dpk_button = 2131364832;
        public static final int h5_dpk_message = 2131364833;
        public static final int h5_dpk_title = 2131364834;
        public static final int h5_error_timeout = 2131364835;
        public static final int h5_error_timeout_new = 2131364836;
        public static final int h5_file_chooser = 2131364837;
        public static final int h5_gallery_photo = 2131364838;
        public static final int h5_getpicfailed = 2131364839;
        public static final int h5_googleplaynotinstall = 2131364840;
        public static final int h5_if_download_file = 2131364841;
        public static final int h5_image = 2131364842;
        public static final int h5_invalidparam = 2131364843;
        public static final int h5_last_refresh = 2131364844;
        public static final int h5_loading_failed = 2131364845;
        public static final int h5_locationmsg = 2131364846;
        public static final int h5_locationnegbtn = 2131364847;
        public static final int h5_locationposbtn = 2131364848;
        public static final int h5_longterm = 2131364849;
        public static final int h5_menu_copy = 2131364850;
        public static final int h5_menu_favorites = 2131364851;
        public static final int h5_menu_font = 2131364852;
        public static final int h5_menu_open_in_browser = 2131364853;
        public static final int h5_menu_refresh = 2131364854;
        public static final int h5_menu_report = 2131364855;
        public static final int h5_menu_report_new = 2131364856;
        public static final int h5_menu_share = 2131364857;
        public static final int h5_more = 2131364858;
        /**
         * The h5_network_check_ fields from here to h5_network_check_wifi take 2131364859 to
         * 2131364877 in order. The _new variants sit inside that run, each one greater by one than
         * the field just above it, for example 2131364862 and 2131364863.
         */
        public static final int h5_network_check = 2131364859;
        public static final int h5_network_check_apn = 2131364860;
        public static final int h5_network_check_disabled = 2131364861;
        public static final int h5_network_check_disabling = 2131364862;
        public static final int h5_network_check_disabling_new = 2131364863;
        public static final int h5_network_check_dns = 2131364864;
        public static final int h5_network_check_enabled = 2131364865;
        public static final int h5_network_check_enabled_new = 2131364866;
        public static final int h5_network_check_enabling = 2131364867;
        public static final int h5_network_check_enabling_new = 2131364868;
        public static final int h5_network_check_errorcode = 2131364869;
        public static final int h5_network_check_fail = 2131364870;
        public static final int h5_network_check_gate = 2131364871;
        public static final int h5_network_check_ip = 2131364872;
        public static final int h5_network_check_reason = 2131364873;
        public static final int h5_network_check_state = 2131364874;
        public static final int h5_network_check_unknow = 2131364875;
        public static final int h5_network_check_url = 2131364876;
        public static final int h5_network_check_wifi = 2131364877;
        public static final int h5_network_error = 2131364878;
        public static final int h5_network_error_new = 2131364879;
        public static final int h5_network_unavailable = 2131364880;
        /**
         * h5_no_grant_permission belongs to the second h5_ run at 2131364975, while the fields
         * just above it belong to the first run.
         */
        public static final int h5_no_grant_permission = 2131364975;
        /**
         * h5_no_right_to_invoke at 2131364976 and h5_norightinvoke on the next line at 2131364881
         * are two distinct constants with different values despite their similar names. A caller
         * using one gets a different entry from a caller using the other.
         */
        public static final int h5_no_right_to_invoke = 2131364976;
        public static final int h5_norightinvoke = 2131364881;
        public static final int h5_not_found = 2131364882;
        public static final int h5_not_get_value = 2131364883;
        public static final int h5_provider = 2131364884;
        public static final int h5_pull_can_refresh = 2131364885;
        public static final int h5_record = 2131364977;
        public static final int h5_redirect_loop = 2131364886;
        public static final int h5_refreshing = 2131364887;
        public static final int h5_release_to_refresh = 2131364888;
        public static final int h5_save_image_failed = 2131364889;
        public static final int h5_save_image_to = 2131364890;
        public static final int h5_save_select = 2131364891;
        public static final int h5_save_to_phone = 2131364892;
        public static final int h5_savepicfailed = 2131364893;
        public static final int h5_sd_card_unavailable = 2131364894;
        public static final int h5_security_tips = 2131364895;
        public static final int h5_send_to_contact = 2131364896;
        public static final int h5_send_to_favorites = 2131364897;
        public static final int h5_server_error = 2131364898;
        public static final int h5_server_error_new = 2131364899;
        public static final int h5_sessiontab_notice_failmsg = 2131364900;
        public static final int h5_sessiontab_notice_failtitle = 2131364901;
        public static final int h5_sessiontab_toast = 2131364978;
        public static final int h5_sessionwarningpart1 = 2131364902;
        public static final int h5_sessionwarningpart2 = 2131364903;
        public static final int h5_shareurl = 2131364904;
        public static final int h5_snap_error = 2131364979;
        public static final int h5_snap_sd_error = 2131364980;
        public static final int h5_src_not_supported = 2131364905;
        public static final int h5_sub_url_error_msg = 2131364981;
        public static final int h5_toast_text_when_gateway_failed = 2131364906;
        public static final int h5_unknown_error = 2131364907;
        /**
         * The name is spelled as it appears here, and Java matches identifiers exactly. Callers
         * must use this spelling for the field to resolve.
         */
        public static final int h5_user_cacel_operation = 2131364982;
        public static final int h5_wrongparam = 2131364908;
        /**
         * search_menu_title at 2131364137 and status_bar_notification_info_overflow at 2131364367
         * fall outside both the abc_ runs and the h5_ runs. Their places between name groups say
         * nothing about their numbers.
         */
        public static final int search_menu_title = 2131364137;
        public static final int status_bar_notification_info_overflow = 2131364367;
        /**
         * The wallet_ strings from here take consecutive values starting at 2131364717 and ending
         * at 2131364739 with the last field in this class. The one exception is
         * wallet_dana_balance_format.
         */
        public static final int wallet_agree = 2131364717;
        public static final int wallet_authorization = 2131364718;
        public static final int wallet_cancel = 2131364719;
        public static final int wallet_close = 2131364720;
        public static final int wallet_country = 2131364721;
        public static final int wallet_dana = 2131364722;
        public static final int wallet_dana_activate = 2131364723;
        public static final int wallet_dana_activate_description = 2131364724;
        /**
         * This field breaks the wallet_ run. At 2131364993 it is the largest string value, while
         * the fields just above and below it hold 2131364724 and 2131364725.
         */
        public static final int wallet_dana_balance_format = 2131364993;
        public static final int wallet_dana_promo_placeholder = 2131364725;
        public static final int wallet_next = 2131364726;
        public static final int wallet_phone_number = 2131364727;
        public static final int wallet_resend_code = 2131364728;
        public static final int wallet_resend_code_in = 2131364729;
        public static final int wallet_revoke_button = 2131364730;
        public static final int wallet_search_for_a_country = 2131364731;
        public static final int wallet_server_error_description = 2131364732;
        public static final int wallet_terms_and_conditions = 2131364733;
        public static final int wallet_unauthorize = 2131364734;
        public static final int wallet_unauthorize_description = 2131364735;
        public static final int wallet_unauthorize_title = 2131364736;
        public static final int wallet_verification_code_has_been_sent_to = 2131364737;
        public static final int wallet_verification_code_title = 2131364738;
        /**
         * At 2131364739 this ends the consecutive wallet_ run that began at 2131364717. The long
         * name is a plain identifier like the others, and the class gives it no special handling.
         */
        public static final int wallet_we_will_send_an_sms_with_confirmation_code_to_your_phone_number = 2131364739;
    }

    /**
     * View values run from 2131755008 to 2131757925, with no match to declaration order. action0,
     * first here, is 2131757317, while action_bar on the next line is 2131755339. These are also
     * distinct from the layout constants, even where a name appears in both groups, such as
     * h5_font_bar, h5_fragment, h5_web_content and h5_trans_web_content.
     */
    public static final class ViewResourceIds {
        public static final int action0 = 2131757317;
        public static final int action_bar = 2131755339;
        public static final int action_bar_activity_content = 2131755008;
        public static final int action_bar_container = 2131755338;
        public static final int action_bar_root = 2131755334;
        public static final int action_bar_spinner = 2131755009;
        public static final int action_bar_subtitle = 2131755305;
        public static final int action_bar_title = 2131755304;
        public static final int action_container = 2131757312;
        public static final int action_context_bar = 2131755340;
        public static final int action_divider = 2131757321;
        public static final int action_image = 2131757313;
        public static final int action_menu_divider = 2131755010;
        public static final int action_menu_presenter = 2131755011;
        public static final int action_mode_bar = 2131755336;
        public static final int action_mode_bar_stub = 2131755335;
        public static final int action_mode_close_button = 2131755306;
        public static final int action_text = 2131757314;
        public static final int actions = 2131757328;
        public static final int activity_chooser_view_content = 2131755307;
        /**
         * adView is 2131756898, which lies inside the range used by the h5_ view fields. A name
         * prefix is therefore not a reliable guide to where a value falls.
         */
        public static final int adView = 2131756898;
        /**
         * add, multiply, screen, src_atop, src_in, src_over and wrap_content are spread across the
         * class by name, but together they hold the consecutive values 2131755241 to 2131755247.
         */
        public static final int add = 2131755241;
        public static final int alertTitle = 2131755327;
        public static final int always = 2131755281;
        /**
         * balanceContainer (2131756771) is one of ten view fields spread through this class that
         * together fill 2131756770 to 2131756779. The others are walletContainer, tvWalletBalance,
         * balanceLoading, connectContainer, walletRegistrationPromoContainer and the tvWallet
         * fields near the end.
         */
        public static final int balanceContainer = 2131756771;
        public static final int balanceLoading = 2131756773;
        public static final int beginning = 2131755274;
        public static final int bottom = 2131755253;
        public static final int bottom_ll = 2131756914;
        /**
         * btnGrant is 2131755664, part of the run 2131755660 to 2131755665 that it shares with
         * permissionsHolder, ivIcon, grantTitle, tvTerms and pbGrantLoading. Those fields appear
         * in widely separated places by name.
         */
        public static final int btnGrant = 2131755664;
        public static final int buttonPanel = 2131755314;
        public static final int cancel = 2131756915;
        public static final int cancel_action = 2131757318;
        public static final int checkbox = 2131755330;
        public static final int chronometer = 2131757325;
        public static final int closeButton = 2131755994;
        public static final int collapseActionView = 2131755282;
        public static final int connectContainer = 2131756774;
        public static final int contentPanel = 2131755317;
        public static final int countiesList = 2131755993;
        public static final int countryCode = 2131756958;
        public static final int countryInfoWrapper = 2131756956;
        public static final int countryName = 2131756957;
        public static final int custom = 2131755324;
        public static final int customPanel = 2131755323;
        public static final int decor_content_parent = 2131755337;
        public static final int default_activity_button = 2131755310;
        public static final int delete_appInfo = 2131756816;
        public static final int delete_app_install = 2131756817;
        public static final int description_text = 2131756190;
        public static final int dialog_bg = 2131756910;
        public static final int disableHome = 2131755229;
        public static final int dns = 2131756907;
        public static final int edit_line = 2131756913;
        public static final int edit_post = 2131757773;
        /**
         * edit_query at 2131755341 and editQuery on the next line at 2131755992 differ only in an
         * underscore and letter case. They are distinct constants, and Java treats the two names
         * as unrelated.
         */
        public static final int edit_query = 2131755341;
        public static final int editQuery = 2131755992;
        public static final int empty_view = 2131756795;
        public static final int end = 2131755257;
        public static final int end_padder = 2131757334;
        public static final int ensure = 2131756916;
        public static final int error_code = 2131756904;
        /**
         * etNumber1 to etNumber4 hold consecutive values 2131755888 to 2131755891. Nothing in this
         * class guarantees that spacing, so code that needs all four should read each field by
         * name rather than add 1, 2 or 3 to the first.
         */
        public static final int etNumber1 = 2131755888;
        public static final int etNumber2 = 2131755889;
        public static final int etNumber3 = 2131755890;
        public static final int etNumber4 = 2131755891;
        public static final int expand_activities_button = 2131755308;
        public static final int expanded_menu = 2131755329;
        public static final int fragment_content = 2131756834;
        public static final int fragment_preference = 2131756835;
        public static final int grantTitle = 2131755662;
        public static final int h5_action_sheet_content = 2131756810;
        public static final int h5_action_sheet_title = 2131756811;
        public static final int h5_app_config = 2131756833;
        /**
         * Each h5_bt_ field without a trailing 1 is exactly 7 below its twin with the 1. For
         * example, h5_bt_dot is 2131756887 and h5_bt_dot1 is 2131756894, and h5_bt_image is
         * 2131756884 with h5_bt_image1 at 2131756891. The gap is only how these literals happen to
         * be written, not a rule this class enforces.
         */
        public static final int h5_bt_dot = 2131756887;
        public static final int h5_bt_dot1 = 2131756894;
        public static final int h5_bt_dot_bg = 2131756888;
        public static final int h5_bt_dot_bg1 = 2131756895;
        public static final int h5_bt_dot_number = 2131756889;
        public static final int h5_bt_dot_number1 = 2131756896;
        public static final int h5_bt_image = 2131756884;
        public static final int h5_bt_image1 = 2131756891;
        public static final int h5_bt_options = 2131756886;
        public static final int h5_bt_options1 = 2131756893;
        public static final int h5_bt_text = 2131756885;
        public static final int h5_bt_text1 = 2131756892;
        public static final int h5_buttonLayout = 2131756840;
        public static final int h5_container_root = 2131756853;
        public static final int h5_contentView = 2131756837;
        public static final int h5_contextmenu_singlechoice = 2131756818;
        public static final int h5_custom_view = 2131756899;
        public static final int h5_description = 2131756924;
        public static final int h5_do_app = 2131756829;
        public static final int h5_edit_appId = 2131756826;
        public static final int h5_error_check_layout = 2131756900;
        public static final int h5_false_image = 2131756925;
        public static final int h5_font_bar = 2131756842;
        public static final int h5_font_blank = 2131756841;
        public static final int h5_font_close = 2131756851;
        /**
         * The h5_font_size fields and the h5_iv_font_size fields interleave. h5_font_size1 to 4
         * hold 2131756843, 845, 847 and 849, while the h5_iv_font_size fields fill the odd gaps
         * 2131756844, 846, 848 and 850. h5_font_close and h5_iv_font_close continue the pattern at
         * 2131756851 and 2131756852.
         */
        public static final int h5_font_size1 = 2131756843;
        public static final int h5_font_size2 = 2131756845;
        public static final int h5_font_size3 = 2131756847;
        public static final int h5_font_size4 = 2131756849;
        public static final int h5_fragment = 2131756813;
        public static final int h5_get_config = 2131756832;
        public static final int h5_h_divider = 2131756938;
        public static final int h5_h_divider_intitle = 2131756897;
        public static final int h5_iv_font_close = 2131756852;
        public static final int h5_iv_font_size1 = 2131756844;
        public static final int h5_iv_font_size2 = 2131756846;
        public static final int h5_iv_font_size3 = 2131756848;
        public static final int h5_iv_font_size4 = 2131756850;
        public static final int h5_iv_icon = 2131756862;
        public static final int h5_ll_lv_title = 2131756902;
        public static final int h5_ll_lv_title_loading = 2131756859;
        public static final int h5_ll_title = 2131756879;
        public static final int h5_ll_title_search = 2131756878;
        public static final int h5_load_app_url = 2131756831;
        public static final int h5_loading_body = 2131756854;
        public static final int h5_loading_message = 2131756856;
        public static final int h5_loading_progress = 2131756855;
        public static final int h5_lv_nav_back = 2131756901;
        public static final int h5_lv_nav_back_loading = 2131756857;
        public static final int h5_lv_tv_title = 2131756903;
        /**
         * h5_ly_provider_layout (2131756932) and h5_ly_providerLayout on the next line
         * (2131756934) are separate constants. The value between them, 2131756933, belongs to
         * h5_tv_provider_domain.
         */
        public static final int h5_ly_provider_layout = 2131756932;
        public static final int h5_ly_providerLayout = 2131756934;
        public static final int h5_marginLeftView = 2131756861;
        public static final int h5_marginRightView = 2131756867;
        public static final int h5_material_background = 2131756836;
        public static final int h5_menu_btn_layout = 2131756823;
        public static final int h5_menu_btn_left = 2131756824;
        public static final int h5_menu_btn_right = 2131756825;
        public static final int h5_menu_btn_seprator = 2131756822;
        public static final int h5_menu_item_layout = 2131756821;
        public static final int h5_menu_title = 2131756819;
        public static final int h5_menu_title_seprator = 2131756820;
        public static final int h5_message = 2131756839;
        public static final int h5_message_content_view = 2131756838;
        public static final int h5_mini_toast_icon = 2131756926;
        public static final int h5_mini_toast_text = 2131756927;
        public static final int h5_nav_close = 2131756875;
        public static final int h5_nav_loading = 2131756882;
        public static final int h5_nav_loading_loading = 2131756860;
        public static final int h5_nav_options = 2131756883;
        public static final int h5_nav_options1 = 2131756890;
        public static final int h5_pb_progress = 2131756939;
        public static final int h5_pc_container = 2131756937;
        public static final int h5_popmenu_container = 2131756909;
        public static final int h5_popmenu_dot = 2131756864;
        public static final int h5_popmenu_dot_bg = 2131756865;
        public static final int h5_popmenu_dot_num = 2131756866;
        public static final int h5_pullrefresh_loading = 2131756918;
        public static final int h5_pullrefresh_progress = 2131756919;
        public static final int h5_pullrefresh_title = 2131756920;
        public static final int h5_rl_search_bar = 2131756872;
        public static final int h5_rl_title = 2131756877;
        public static final int h5_rl_title_bar = 2131756870;
        public static final int h5_rpc = 2131756828;
        public static final int h5_sessiontabcontainer = 2131756812;
        public static final int h5_show_appInfo = 2131756827;
        public static final int h5_startApp = 2131756830;
        public static final int h5_status_bar_adjust_view = 2131756871;
        public static final int h5_tabbaritem_badge = 2131756922;
        public static final int h5_tabbaritem_badge_small = 2131756923;
        public static final int h5_tabbaritem_txticon = 2131756921;
        /**
         * h5_tabhost at 2131755063 and h5_tabrootview at 2131755064 sit far below the other h5_
         * view fields, which start at 2131756809 with rl_h5_action_sheet. A shared prefix does not
         * mean neighbouring values.
         */
        public static final int h5_tabhost = 2131755063;
        public static final int h5_tabrootview = 2131755064;
        public static final int h5_tf_nav_back = 2131756930;
        public static final int h5_tf_nav_ly = 2131756929;
        public static final int h5_title_bar = 2131756868;
        public static final int h5_title_bar_bgview = 2131756869;
        public static final int h5_title_bar_layout = 2131756873;
        public static final int h5_trans_web_content = 2131756928;
        public static final int h5_tv_nav_back = 2131756874;
        public static final int h5_tv_provider_domain = 2131756933;
        public static final int h5_tv_provider_uc = 2131756936;
        public static final int h5_tv_provider_uclogo = 2131756935;
        public static final int h5_tv_subtitle = 2131756881;
        public static final int h5_tv_title = 2131756863;
        public static final int h5_tv_title_img = 2131756880;
        public static final int h5_v_divider = 2131756876;
        public static final int h5_v_divider_loading = 2131756858;
        public static final int h5_web_content = 2131756931;
        public static final int home = 2131755065;
        public static final int homeAsUp = 2131755230;
        public static final int icon = 2131755312;
        public static final int icon_group = 2131757329;
        public static final int ifRoom = 2131755283;
        public static final int image = 2131755309;
        public static final int info = 2131757133;
        public static final int inputContent = 2131756912;
        public static final int item_touch_helper_previous_elevation = 2131755066;
        public static final int ivIcon = 2131755661;
        public static final int line1 = 2131757330;
        public static final int line3 = 2131757332;
        public static final int listMode = 2131755226;
        public static final int list_item = 2131755311;
        public static final int list_item_layout = 2131756814;
        /**
         * llNumberHolder at 2131755887 sits next to the etNumber fields, 2131755888 to 2131755891.
         * Together with tvVerificationTitle, tvResendCode, tvResendDelay and pbLoading, they fill
         * 2131755886 to 2131755894.
         */
        public static final int llNumberHolder = 2131755887;
        public static final int media_actions = 2131757320;
        public static final int message = 2131756911;
        public static final int middle = 2131755275;
        public static final int multiply = 2131755242;
        public static final int never = 2131755284;
        public static final int nextBtn = 2131757925;
        public static final int none = 2131755231;
        public static final int normal = 2131755227;
        public static final int notification_background = 2131757327;
        public static final int notification_main_column = 2131757323;
        public static final int notification_main_column_container = 2131757322;
        public static final int parentPanel = 2131755316;
        public static final int pbGrantLoading = 2131755665;
        public static final int pbLoading = 2131755894;
        public static final int permissionsHolder = 2131755660;
        public static final int phoneNumber = 2131756189;
        public static final int progressBar = 2131755585;
        public static final int progress_circular = 2131755070;
        public static final int progress_horizontal = 2131755071;
        public static final int radio = 2131755332;
        public static final int reason = 2131756908;
        public static final int refresh_overView = 2131756917;
        public static final int right_icon = 2131757326;
        public static final int right_side = 2131757324;
        public static final int rl_h5_action_sheet = 2131756809;
        public static final int screen = 2131755243;
        public static final int scrollIndicatorDown = 2131755322;
        public static final int scrollIndicatorUp = 2131755318;
        public static final int scrollView = 2131755319;
        public static final int search_badge = 2131755343;
        public static final int search_bar = 2131755342;
        public static final int search_button = 2131755344;
        public static final int search_close_btn = 2131755349;
        public static final int search_edit_frame = 2131755345;
        public static final int search_go_btn = 2131755351;
        public static final int search_mag_icon = 2131755346;
        public static final int search_plate = 2131755347;
        public static final int search_src_text = 2131755348;
        public static final int search_voice_btn = 2131755352;
        public static final int select_dialog_listview = 2131755353;
        /**
         * selectedCountryName is 2131756187 and selectedCallingCode on the next line is
         * 2131756188, even though their names are not in alphabetical order. phoneNumber and
         * description_text follow at 2131756189 and 2131756190.
         */
        public static final int selectedCountryName = 2131756187;
        public static final int selectedCallingCode = 2131756188;
        public static final int shortcut = 2131755331;
        public static final int showCustom = 2131755232;
        public static final int showHome = 2131755233;
        public static final int showTitle = 2131755234;
        public static final int spacer = 2131755315;
        public static final int split_action_bar = 2131755211;
        public static final int src_atop = 2131755244;
        public static final int src_in = 2131755245;
        public static final int src_over = 2131755246;
        public static final int state = 2131756906;
        public static final int status_bar_latest_event_content = 2131757319;
        public static final int submenuarrow = 2131755333;
        public static final int submit_area = 2131755350;
        public static final int tabMode = 2131755228;
        public static final int text = 2131757333;
        public static final int text2 = 2131757331;
        public static final int textSpacerNoButtons = 2131755321;
        public static final int textSpacerNoTitle = 2131755320;
        public static final int time = 2131756532;
        public static final int title = 2131755313;
        public static final int titleDividerNoCustom = 2131755328;
        public static final int title_template = 2131755326;
        public static final int toolbar = 2131755582;
        public static final int top = 2131755262;
        public static final int topPanel = 2131755325;
        public static final int tvResendCode = 2131755892;
        public static final int tvResendDelay = 2131755893;
        public static final int tvTerms = 2131755663;
        public static final int tvVerificationTitle = 2131755886;
        public static final int tvWalletActivate = 2131756779;
        public static final int tvWalletBalance = 2131756772;
        public static final int tvWalletRegistrationPlaceHolder = 2131756778;
        public static final int tvWalletRegistrationPromo = 2131756776;
        public static final int tvWalletRegistrationPromoReward = 2131756777;
        public static final int up = 2131755219;
        public static final int url = 2131756905;
        public static final int useLogo = 2131755235;
        public static final int version = 2131756815;
        /**
         * walletContainer holds 2131756770, the lowest of the ten consecutive values that the
         * wallet view fields share. walletRegistrationPromoContainer, tvWalletRegistrationPromo,
         * tvWalletRegistrationPromoReward, tvWalletRegistrationPlaceHolder and tvWalletActivate
         * take 2131756775 to 2131756779.
         */
        public static final int walletContainer = 2131756770;
        public static final int walletRegistrationPromoContainer = 2131756775;
        public static final int withText = 2131755285;
        /**
         * The last field of the class closes the consecutive run 2131755241 to 2131755247 that it
         * shares with add, multiply, screen, src_atop, src_in and src_over. Being last in the file
         * says nothing about its number.
         */
        public static final int wrap_content = 2131755247;
    }
}
