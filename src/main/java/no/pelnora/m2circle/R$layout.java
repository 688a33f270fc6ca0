/*
 * Maps each layout resource name to an int identifier that the rest of the program can use in
 * place of the name. The class holds only static final int fields, so it keeps no state and needs
 * no call order. Each value is a compile-time constant, so the Java compiler copies the number
 * into every class that reads it. Changing a value here without rebuilding those classes leaves
 * them holding the old number. Values rise by exactly one per field in the order the fields are
 * listed, which is alphabetical by name.
 */
package no.pelnora.m2circle;

public final class R$layout {
    /**
     * Start of the run: abc_action_bar_decor holds 2130903040 and each later field adds one. A
     * field's value is therefore this base plus its position in the list, so
     * abc_action_bar_decor_include, one field further on, holds 2130903041.
     */
    public static final int abc_action_bar_decor = 2130903040;
    public static final int abc_action_bar_decor_include = 2130903041;
    public static final int abc_action_bar_decor_overlay = 2130903042;
    public static final int abc_action_bar_home = 2130903043;
    public static final int abc_action_bar_tab = 2130903044;
    public static final int abc_action_bar_tabbar = 2130903045;
    public static final int abc_action_bar_title_item = 2130903046;
    public static final int abc_action_bar_view_list_nav_layout = 2130903047;
    public static final int abc_action_menu_item_layout = 2130903048;
    public static final int abc_action_menu_layout = 2130903049;
    public static final int abc_action_mode_bar = 2130903050;
    public static final int abc_action_mode_close_item = 2130903051;
    public static final int abc_activity_chooser_view = 2130903052;
    public static final int abc_activity_chooser_view_include = 2130903053;
    public static final int abc_activity_chooser_view_list_item = 2130903054;
    public static final int abc_expanded_menu_layout = 2130903055;
    public static final int abc_list_menu_item_checkbox = 2130903056;
    public static final int abc_list_menu_item_icon = 2130903057;
    public static final int abc_list_menu_item_layout = 2130903058;
    public static final int abc_list_menu_item_radio = 2130903059;
    public static final int abc_popup_menu_item_layout = 2130903060;
    public static final int abc_search_dropdown_item_icons_2line = 2130903061;
    public static final int abc_search_view = 2130903062;
    /**
     * Worked example of the base-plus-position rule: activities_about is 23 fields below the first
     * one, and 2130903040 + 23 gives its value, 2130903063.
     */
    public static final int activities_about = 2130903063;
    public static final int activities_account_settings = 2130903064;
    public static final int activities_certificate = 2130903065;
    public static final int activities_circle_register = 2130903066;
    public static final int activities_confirm_exit = 2130903067;
    public static final int activities_conversation = 2130903068;
    public static final int activities_conversation_list = 2130903069;
    public static final int activities_displayfriends = 2130903070;
    public static final int activities_find_friends = 2130903071;
    public static final int activities_find_global_friends = 2130903072;
    public static final int activities_find_local_friends = 2130903073;
    public static final int activities_find_specific_email = 2130903074;
    public static final int activities_find_specific_phone_number = 2130903075;
    public static final int activities_help = 2130903076;
    public static final int activities_introduction = 2130903077;
    public static final int activities_invitation = 2130903078;
    public static final int activities_log = 2130903079;
    public static final int activities_mail_invite = 2130903080;
    /**
     * activities_main sits 41 fields after the first entry, giving 2130903081. Inserting any field
     * above it, while keeping the run contiguous, raises this value by one. Any copy of the old
     * number written as a literal elsewhere would then name a different layout.
     */
    public static final int activities_main = 2130903081;
    public static final int activities_main3 = 2130903082;
    public static final int activities_main_m2circles = 2130903083;
    public static final int activities_main_twitter = 2130903084;
    public static final int activities_memberselect = 2130903085;
    public static final int activities_memberselect2 = 2130903086;
    public static final int activities_memberselect3 = 2130903087;
    public static final int activities_password_change = 2130903088;
    public static final int activities_profile = 2130903089;
    public static final int activities_profile_for_directory_circle = 2130903090;
    public static final int activities_purchase_introduction = 2130903091;
    public static final int activities_remove_account = 2130903092;
    public static final int activities_selectcircle = 2130903093;
    public static final int activities_splash_layout = 2130903094;
    public static final int activities_twitter_followers_select = 2130903095;
    public static final int activities_twitter_memberselect = 2130903096;
    public static final int activities_twitter_memberselect2 = 2130903097;
    public static final int activities_whydah_memberselect = 2130903098;
    /**
     * activity_introduction (2130903099) and activities_introduction (2130903077) differ only in
     * one word yet are separate IDs. Using one in place of the other still compiles, but it
     * selects the other layout.
     */
    public static final int activity_introduction = 2130903099;
    /**
     * R$menu also has a field named activity_page_view, holding 2131689472 instead of this
     * 2130903100. Code that statically imports both classes must qualify the name with its class
     * to use it.
     */
    public static final int activity_page_view = 2130903100;
    public static final int activity_purchase = 2130903101;
    /**
     * The ten adapter_ row layouts run without a gap from 2130903102 to 2130903111, following the
     * same one-per-field rule.
     */
    public static final int adapter_circle_header_row = 2130903102;
    public static final int adapter_circle_row = 2130903103;
    public static final int adapter_circle_twitter_header_row = 2130903104;
    public static final int adapter_conversation_member_row = 2130903105;
    public static final int adapter_conversation_row = 2130903106;
    public static final int adapter_find_friends_row = 2130903107;
    public static final int adapter_identity_row = 2130903108;
    public static final int adapter_m2contactsearch_row = 2130903109;
    public static final int adapter_memberinfo_row = 2130903110;
    public static final int adapter_simple_row = 2130903111;
    public static final int alert_dialog_layout = 2130903112;
    public static final int audio_main = 2130903113;
    public static final int audio_stream = 2130903114;
    public static final int call_popup = 2130903115;
    public static final int cancelable_progress = 2130903116;
    public static final int circle_information_layout = 2130903117;
    public static final int circle_item_row = 2130903118;
    public static final int circle_list = 2130903119;
    public static final int circle_logon_layout = 2130903120;
    public static final int clearable_edit_text = 2130903121;
    public static final int conversation_title_layout = 2130903122;
    public static final int country_list_item = 2130903123;
    public static final int crop_image_view = 2130903124;
    public static final int datepicker_layout = 2130903125;
    public static final int delete_account = 2130903126;
    /**
     * The four demotest_ entries, 2130903127 to 2130903130, sit in the same contiguous run as the
     * other layouts and get no separate range.
     */
    public static final int demotest_activity_m2_test = 2130903127;
    public static final int demotest_activity_simple_calc_unit_test_demo = 2130903128;
    public static final int demotest_main_test = 2130903129;
    public static final int demotest_peerdemo = 2130903130;
    public static final int dialog_slider = 2130903131;
    public static final int edit_photo_layout = 2130903132;
    public static final int emojicon_grid = 2130903133;
    public static final int emojicon_item = 2130903134;
    public static final int emojicon_popup = 2130903135;
    public static final int feed = 2130903136;
    public static final int feed_emoji_view = 2130903137;
    public static final int feed_footer = 2130903138;
    public static final int feed_image_row_left = 2130903139;
    public static final int feed_image_row_right = 2130903140;
    public static final int feed_text_row_left = 2130903141;
    public static final int feed_text_row_right = 2130903142;
    public static final int file_dialog_main = 2130903143;
    public static final int file_dialog_row = 2130903144;
    public static final int fragment_additional_info_layout = 2130903145;
    public static final int fragment_circle_register_anonymous_circle = 2130903146;
    public static final int fragment_circle_register_public_circle = 2130903147;
    public static final int fragment_contacts = 2130903148;
    public static final int fragment_email_register_layout = 2130903149;
    public static final int fragment_email_sign_in_layout = 2130903150;
    /**
     * The numeric suffix tracks the value here: fragment_introduction_layout0 is 2130903151 and
     * layout2 is 2130903153, so suffix n maps to 2130903151 + n. This holds only while no field is
     * inserted between them.
     */
    public static final int fragment_introduction_layout0 = 2130903151;
    public static final int fragment_introduction_layout1 = 2130903152;
    public static final int fragment_introduction_layout2 = 2130903153;
    public static final int fragment_manual_registration_layout = 2130903154;
    public static final int fragment_manual_sign_in_layout = 2130903155;
    public static final int fragment_phonenumber_recovery_email_registration_layout = 2130903156;
    public static final int fragment_phonenumber_register_layout = 2130903157;
    public static final int fragment_phonenumber_sign_in_layout = 2130903158;
    public static final int fragment_recent = 2130903159;
    public static final int full_image = 2130903160;
    public static final int gallery = 2130903161;
    public static final int gallery_item = 2130903162;
    public static final int group_item = 2130903163;
    public static final int help_actionbar_layout = 2130903164;
    /**
     * The fourteen include_ entries occupy 2130903165 to 2130903178, fourteen consecutive values
     * for fourteen fields.
     */
    public static final int include_btn_change_password = 2130903165;
    public static final int include_btn_enter_next = 2130903166;
    public static final int include_btn_enter_thats_all = 2130903167;
    public static final int include_btn_register = 2130903168;
    public static final int include_btn_sign_in = 2130903169;
    public static final int include_forgot_password = 2130903170;
    public static final int include_input_mail = 2130903171;
    public static final int include_input_password = 2130903172;
    public static final int include_input_password_existing = 2130903173;
    public static final int include_input_password_retype = 2130903174;
    public static final int include_input_phone_number = 2130903175;
    public static final int include_input_private_id = 2130903176;
    public static final int include_new_account = 2130903177;
    public static final int include_register_explain = 2130903178;
    public static final int loadmore = 2130903179;
    public static final int maingalarytest = 2130903180;
    public static final int multiple_select_preview_layout = 2130903181;
    public static final int myfragment_layout = 2130903182;
    public static final int notification_calling = 2130903183;
    public static final int owner_verification_layout = 2130903184;
    public static final int password_prompting_activity = 2130903185;
    public static final int password_recovery_layout_activity = 2130903186;
    public static final int ptr_header = 2130903187;
    public static final int support_simple_spinner_dropdown_item = 2130903188;
    public static final int tabs_icon = 2130903189;
    public static final int thinking_status_edit = 2130903190;
    public static final int thinking_status_show = 2130903191;
    public static final int titlebar = 2130903192;
    public static final int twitter_invite = 2130903193;
    public static final int twitter_mainpage_title_layout = 2130903194;
    public static final int verification_layout_activity = 2130903195;
    public static final int view_anonymous_circle = 2130903196;
    public static final int view_circle_sms_email_verification = 2130903197;
    public static final int view_circle_username_verification = 2130903198;
    public static final int view_clear_conversation = 2130903199;
    public static final int view_invite_conversation = 2130903200;
    public static final int view_member_conversation = 2130903201;
    public static final int view_normal_circle = 2130903202;
    /**
     * view_twitter_circle ends the run at 2130903203. The 164 fields cover 2130903040 to
     * 2130903203 with no gap or repeat. That range does not overlap the values in R$raw, R$string
     * or R$menu, so a number alone tells both which field and which class it came from.
     */
    public static final int view_twitter_circle = 2130903203;
}
