/*
 * Maps each string resource name to an int identifier, across 139 static final int fields whose
 * values code uses to fetch text. Fields are listed alphabetically, but unlike the layout, menu
 * and raw classes their values do not follow that order. The lowest value is abc_action_mode_done
 * at 2131492864 and the highest is send_messges_offline_warning at 2131493002. Because these are
 * compile-time constants, any change here requires rebuilding every class that reads them.
 */
package no.pelnora.m2circle;

public final class R$string {
    /**
     * These first two fields show the order mismatch. a_email_address comes first by name, yet
     * holds 2131492963, one more than a_phone_number's 2131492962, so no string's value can be
     * worked out from its position in the list.
     */
    public static final int a_email_address = 2131492963;
    public static final int a_phone_number = 2131492962;
    public static final int a_private_id = 2131492964;
    /**
     * The thirteen abc_ strings take exactly the lowest thirteen values, 2131492864 to 2131492876,
     * but shuffled. abc_action_mode_done, fourth by name, holds the lowest.
     */
    public static final int abc_action_bar_home_description = 2131492865;
    public static final int abc_action_bar_up_description = 2131492866;
    public static final int abc_action_menu_overflow_description = 2131492867;
    public static final int abc_action_mode_done = 2131492864;
    public static final int abc_activity_chooser_view_see_all = 2131492874;
    public static final int abc_activitychooserview_choose_application = 2131492873;
    public static final int abc_searchview_description_clear = 2131492870;
    public static final int abc_searchview_description_query = 2131492869;
    public static final int abc_searchview_description_search = 2131492868;
    public static final int abc_searchview_description_submit = 2131492871;
    public static final int abc_searchview_description_voice = 2131492872;
    public static final int abc_shareactionprovider_share_with = 2131492876;
    public static final int abc_shareactionprovider_share_with_application = 2131492875;
    public static final int about_me = 2131492973;
    public static final int action_settings = 2131492900;
    public static final int add_identity_explain = 2131492947;
    /**
     * app_name, at 2131492877, follows directly after the top of the abc_ block at 2131492876.
     */
    public static final int app_name = 2131492877;
    public static final int app_type = 2131492878;
    public static final int available_users = 2131492966;
    public static final int call_to = 2131492934;
    public static final int call_to_descr = 2131492935;
    public static final int cancel = 2131492907;
    public static final int cant_read_folder = 2131492903;
    public static final int confirm_change = 2131492993;
    public static final int confirm_delete = 2131492956;
    public static final int create = 2131492908;
    public static final int create_new_identity_email = 2131492946;
    public static final int create_new_identity_phonenumber = 2131492945;
    public static final int date_of_birth = 2131492971;
    public static final int default_notification_message = 2131492917;
    public static final int default_notification_missed_call_message = 2131492918;
    public static final int display_name = 2131492891;
    public static final int display_name_descr = 2131492892;
    public static final int email_address = 2131492896;
    public static final int enter_email_hint = 2131492958;
    public static final int enter_password = 2131492948;
    public static final int enter_password_existing = 2131492949;
    public static final int enter_phonenumber_hint = 2131492957;
    public static final int enter_private_id_hint = 2131492959;
    public static final int enter_recipients = 2131492974;
    public static final int enter_recovery_email_address = 2131492980;
    public static final int enter_reset_code = 2131492988;
    public static final int err = 2131492910;
    public static final int file_name = 2131492906;
    public static final int find_friends_cancel = 2131492939;
    public static final int find_friends_desc = 2131492938;
    public static final int find_friends_introduction = 2131492937;
    public static final int find_friends_send = 2131492940;
    public static final int find_in_contactlist = 2131492986;
    public static final int find_phone_number = 2131492985;
    public static final int forgot_password = 2131492953;
    public static final int front_foother = 2131492882;
    public static final int full_name = 2131492969;
    public static final int hide_ip = 2131492887;
    public static final int hide_ip_descr = 2131492888;
    public static final int identity = 2131492968;
    public static final int identity_descr = 2131492898;
    public static final int identity_type = 2131492897;
    public static final int identity_type_descr = 2131492899;
    public static final int identitytype = 2131492915;
    public static final int invite = 2131492954;
    public static final int invite_friends = 2131492930;
    public static final int invite_friends_thanks = 2131492929;
    public static final int join_now = 2131492941;
    public static final int language = 2131492972;
    public static final int location = 2131492902;
    public static final int log_in = 2131492889;
    public static final int log_on_when_start = 2131492883;
    public static final int log_on_when_start_descr = 2131492884;
    public static final int look_up_a_email = 2131492984;
    public static final int look_up_a_phone_number = 2131492983;
    public static final int member_select_title = 2131492879;
    /**
     * The eight menu_ strings fill 2131492994 to 2131493001, but by value they run invite_circle,
     * find_contacts, general_setting, manage_user_information, purchase, about, exit,
     * check_offline, so alphabetical neighbours are not numeric neighbours.
     */
    public static final int menu_about = 2131492999;
    public static final int menu_check_offline = 2131493001;
    public static final int menu_exit = 2131493000;
    public static final int menu_find_contacts = 2131492995;
    public static final int menu_general_setting = 2131492996;
    public static final int menu_invite_circle = 2131492994;
    public static final int menu_manage_user_information = 2131492997;
    public static final int menu_purchase = 2131492998;
    public static final int new_account = 2131492942;
    public static final int next = 2131492951;
    public static final int nnew = 2131492904;
    public static final int no_conversations = 2131492933;
    public static final int no_data = 2131492909;
    public static final int no_description = 2131492931;
    public static final int no_identity = 2131492932;
    public static final int one_more_step = 2131492982;
    public static final int optional_information = 2131492967;
    public static final int password = 2131492893;
    public static final int password_change = 2131492992;
    public static final int password_descr = 2131492894;
    public static final int password_hint = 2131492895;
    public static final int phone_number = 2131492970;
    /**
     * The seven preference_select_ strings span 2131492919 to 2131492925 in a different order from
     * their names. call_sound is lowest and msg_sound next at 2131492920, while fontsize, listed
     * second, holds 2131492924.
     */
    public static final int preference_select_call_sound = 2131492919;
    public static final int preference_select_fontsize = 2131492924;
    public static final int preference_select_light_color = 2131492921;
    public static final int preference_select_msg_sound = 2131492920;
    public static final int preference_select_vibrate_level = 2131492922;
    public static final int preference_select_visible_conversations = 2131492923;
    public static final int preference_select_wifilock = 2131492925;
    public static final int premium_notify = 2131492977;
    public static final int private_id_explain = 2131492976;
    public static final int private_id_register = 2131492975;
    /**
     * The four ptr_ strings count up as pull_to_refresh 2131492911, release_to_refresh 2131492912,
     * refreshing 2131492913 and last_updated 2131492914. That order differs from the alphabetical
     * order used here.
     */
    public static final int ptr_last_updated = 2131492914;
    public static final int ptr_pull_to_refresh = 2131492911;
    public static final int ptr_refreshing = 2131492913;
    public static final int ptr_release_to_refresh = 2131492912;
    public static final int re_enter_password = 2131492950;
    public static final int recovery_code_explain = 2131492978;
    public static final int recovery_email_for_losing_password_explain = 2131492979;
    public static final int register = 2131492890;
    public static final int register_new_id = 2131492961;
    public static final int register_signin = 2131492960;
    public static final int remove_identity = 2131492990;
    public static final int remove_identity_explain = 2131492991;
    public static final int resend_reset_code = 2131492989;
    public static final int reset_password = 2131492987;
    public static final int select = 2131492905;
    public static final int send_a_link_to_your_friends_by = 2131492955;
    public static final int send_messges_offline_warning = 2131493002;
    public static final int service_description = 2131492880;
    public static final int service_label = 2131492881;
    public static final int sex = 2131492916;
    /**
     * sign_in (2131492952), log_in (2131492889) and register_signin (2131492960) are three
     * separate IDs. Swapping one for another compiles without complaint and simply shows the other
     * text.
     */
    public static final int sign_in = 2131492952;
    public static final int sign_in_email = 2131492944;
    public static final int sign_in_phonenumber = 2131492943;
    public static final int splash_image = 2131492926;
    public static final int splash_line1 = 2131492927;
    public static final int splash_line2 = 2131492928;
    public static final int store_key_remote = 2131492885;
    public static final int store_key_remote_descr = 2131492886;
    public static final int swipe_to_learn = 2131492965;
    public static final int thats_all_register = 2131492981;
    public static final int title_activity_simple_calc_unit_test_demo = 2131492901;
    /**
     * welcome ends the name-sorted list with 2131492936, in the middle of the value range. A new
     * string goes in by name, and its number must not repeat one already used. Two names sharing a
     * number would fetch the same text and could not both appear as case labels in one switch.
     */
    public static final int welcome = 2131492936;
}
