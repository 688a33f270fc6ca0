/*
 * Names 23 menu resources as int constants, from 2131689472 to 2131689494. Values step up by one
 * in the listed name order, and like the other constant classes these are compile-time constants
 * inlined into callers, with no state.
 */
package no.pelnora.m2circle;

public final class R$menu {
    /**
     * This activity_page_view is 2131689472, not the 2130903100 held by the R$layout field of the
     * same name. Passing the layout constant where a menu is wanted compiles, but it names a
     * different resource.
     */
    public static final int activity_page_view = 2131689472;
    public static final int frontpage_menu = 2131689473;
    public static final int main = 2131689474;
    public static final int menu_certificate = 2131689475;
    public static final int menu_circle = 2131689476;
    public static final int menu_circle_info = 2131689477;
    public static final int menu_conversation_actionbar = 2131689478;
    public static final int menu_conversation_actionbar_twitter = 2131689479;
    public static final int menu_done = 2131689480;
    public static final int menu_logview = 2131689481;
    public static final int menu_main = 2131689482;
    public static final int menu_memberinfo = 2131689483;
    public static final int menu_memberlist = 2131689484;
    public static final int menu_my_information = 2131689485;
    public static final int menu_remove_circle = 2131689486;
    public static final int menu_twitter_my_information = 2131689487;
    public static final int menu_twitter_select = 2131689488;
    public static final int menu_twittercircle = 2131689489;
    public static final int simple_calc_unit_test = 2131689490;
    public static final int simple_calc_unit_test_demo = 2131689491;
    public static final int simple_calc_unit_test_demo_acitity = 2131689492;
    public static final int twitter_authorizablepage_menu = 2131689493;
    public static final int twitter_frontpage_menu = 2131689494;
}
