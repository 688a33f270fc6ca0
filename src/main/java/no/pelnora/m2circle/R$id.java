/*
 * Maps 456 names to fixed int constants that other code uses to refer to widgets, menu entries and
 * display options by number. Every member is a public static final int set from a literal, so each
 * is a compile-time constant. The class has no methods and no mutable state, and nothing has to be
 * called in any order. The numbers are assigned independently of the names: related names often
 * get consecutive values, but nothing in the class enforces any pattern between them.
 */
package no.pelnora.m2circle;

/**
 * The '$' is an ordinary identifier character in Java, so this is a top-level class literally
 * named R$id. Source that writes R.id would look for a nested type id inside a class R and would
 * not reach these fields. Being final with no declared constructor, it gets Java's implicit public
 * no-argument constructor, but an instance holds nothing, because every field is static.
 */
public final class R$id
{

    /**
     * Fields are listed in character-code order, so capitalised names come before lowercase ones
     * and a field's position says nothing about its number. For example, Button_rotate is listed
     * first and holds 2131427595, which is one more than CropImageView on the next line.
     */
    public static final int Button_rotate = 2131427595;
    public static final int CropImageView = 2131427594;
    public static final int CropOverlayView = 2131427568;
    public static final int Emoji_GridView = 2131427596;
    public static final int FrameLayout01 = 2131427579;
    /**
     * ImageView_image holds 2131427567 and CropOverlayView holds 2131427568. The values are
     * adjacent although the names sit four lines apart, so neighbouring numbers do not imply
     * related names, and the reverse does not hold either.
     */
    public static final int ImageView_image = 2131427567;
    public static final int LinearLayout02 = 2131427580;
    public static final int LinearLayout03 = 2131427583;
    /**
     * A shared prefix does not mean a shared numeric range. action_about through action_viewinfo
     * lie between 2131427753 and 2131427782, except for the action_bar, action_context_bar,
     * action_menu and action_mode entries. Those others sit between 2131427329 and 2131427371,
     * next to split_action_bar, top_action_bar and up. Code that groups actions by checking a
     * number range rather than comparing individual fields would mix these sets.
     */
    public static final int action_about = 2131427756;
    public static final int action_attach = 2131427769;
    public static final int action_bar = 2131427363;
    public static final int action_bar_activity_content = 2131427329;
    public static final int action_bar_container = 2131427362;
    public static final int action_bar_overlay_layout = 2131427366;
    public static final int action_bar_root = 2131427361;
    public static final int action_bar_subtitle = 2131427370;
    public static final int action_bar_title = 2131427369;
    /**
     * Because each value is a compile-time constant, any class that reads it gets the number
     * copied in when that class is compiled. If a number here is edited without recompiling every
     * class that uses the field, those classes keep the old number and no longer agree with this
     * class.
     */
    public static final int action_call = 2131427768;
    public static final int action_check_offline = 2131427779;
    public static final int action_circle_info = 2131427762;
    public static final int action_clear = 2131427759;
    /**
     * As constant expressions, these fields can serve as case labels in a switch. Two labels with
     * the same value in one switch are a compile error. So if two fields were ever given one
     * number, any switch naming both would stop compiling, even though this class itself would
     * still compile.
     */
    public static final int action_context_bar = 2131427364;
    public static final int action_done = 2131427767;
    public static final int action_edit = 2131427766;
    public static final int action_exit = 2131427757;
    public static final int action_find_m2contact = 2131427780;
    public static final int action_help = 2131427760;
    public static final int action_invite = 2131427770;
    public static final int action_invite_circle = 2131427775;
    public static final int action_leave = 2131427774;
    public static final int action_log = 2131427764;
    public static final int action_logoutcircle = 2131427765;
    public static final int action_manageaccount = 2131427781;
    public static final int action_menu_divider = 2131427330;
    public static final int action_menu_presenter = 2131427331;
    public static final int action_mode_close_button = 2131427371;
    public static final int action_mute = 2131427773;
    public static final int action_newcircle = 2131427753;
    public static final int action_profile = 2131427782;
    public static final int action_purchase = 2131427755;
    public static final int action_reinvite_twitter = 2131427777;
    public static final int action_removecircle = 2131427763;
    public static final int action_select = 2131427758;
    public static final int action_settings = 2131427754;
    public static final int action_share_contacts = 2131427776;
    public static final int action_view_group = 2131427772;
    public static final int action_view_profile = 2131427771;
    public static final int action_viewinfo = 2131427761;
    public static final int activity_chooser_view_content = 2131427372;
    public static final int addValues = 2131427584;
    public static final int alertTitle = 2131427501;
    /**
     * always, collapseActionView, ifRoom, never and withText take the consecutive values
     * 2131427343 to 2131427347. They are plain ints like every other field, so the type system
     * does not stop one of them from being passed where a value from a different group is
     * expected.
     */
    public static final int always = 2131427343;
    public static final int anim_progressBar1 = 2131427534;
    /**
     * beginning, end, middle and none hold 2131427350 to 2131427353 in that order. off, on,
     * onTouch, triangle, underline, bottom and top continue the run from 2131427354 to 2131427360.
     * Their numeric order follows neither alphabetical order nor any positional sense of the
     * names.
     */
    public static final int beginning = 2131427350;
    public static final int bottom = 2131427359;
    public static final int btnAdd = 2131427495;
    public static final int btnAddToInvite = 2131427431;
    public static final int btnAttachment = 2131427402;
    public static final int btnCall = 2131427430;
    public static final int btnCancel = 2131427711;
    public static final int btnChangePwd = 2131427687;
    public static final int btnDelete = 2131427462;
    public static final int btnDone = 2131427728;
    public static final int btnEmotion = 2131427401;
    public static final int btnEnter = 2131427688;
    public static final int btnFindFriends = 2131427412;
    public static final int btnGalleryOk = 2131427682;
    public static final int btnGalleryPick = 2131427698;
    public static final int btnGalleryPickMul = 2131427699;
    public static final int btnGetStarted = 2131427677;
    public static final int btnInstall = 2131427480;
    public static final int btnInstalled = 2131427481;
    public static final int btnInvite = 2131427418;
    public static final int btnInviteToConv = 2131427466;
    public static final int btnLeave = 2131427733;
    public static final int btnNext = 2131427407;
    public static final int btnRecv = 2131427515;
    public static final int btnRegister = 2131427676;
    public static final int btnRegisterByEmail = 2131427472;
    public static final int btnRegisterByPhone = 2131427471;
    public static final int btnRegisterByPrivateId = 2131427689;
    public static final int btnRemoveText = 2131427722;
    public static final int btnResend = 2131427726;
    public static final int btnSearch = 2131427409;
    public static final int btnSearchContactlist = 2131427410;
    public static final int btnSearchPhone = 2131427411;
    public static final int btnSend = 2131427404;
    public static final int btnSendByEmail = 2131427422;
    public static final int btnSendBySMS = 2131427423;
    public static final int btnSendmessage = 2131427575;
    public static final int btnSendstream = 2131427576;
    public static final int btnShareContact = 2131427433;
    public static final int btnStart = 2131427588;
    public static final int btnStartM2Service = 2131427573;
    public static final int btnStatic = 2131427512;
    public static final int btnStream = 2131427513;
    public static final int btnStrmic = 2131427514;
    public static final int btnSubmit = 2131427707;
    public static final int btnUpgrade = 2131427460;
    public static final int btn_remove_emoji = 2131427617;
    public static final int btnstartM2 = 2131427586;
    /**
     * button2 holds 2131427511 and button3 holds 2131427510, so in numeric order the sequence is
     * button1, button3, button2. Code must compare against the named field rather than assume the
     * number grows with the digit in the name.
     */
    public static final int button1 = 2131427509;
    public static final int button2 = 2131427511;
    public static final int button3 = 2131427510;
    public static final int buttonPanel = 2131427508;
    public static final int buttons = 2131427619;
    public static final int camera_btn = 2131427627;
    public static final int checkbox = 2131427380;
    public static final int chronometer = 2131427519;
    public static final int circle_image = 2131427556;
    public static final int circlestatus = 2131427558;
    public static final int circleview = 2131427463;
    public static final int ckActive = 2131427730;
    public static final int ckClearHistory = 2131427399;
    public static final int ckProxy = 2131427740;
    public static final int ckStoreIdentity = 2131427731;
    public static final int ckStoreKey = 2131427732;
    /**
     * Six ckbox_ fields fill 2131427550 to 2131427555 with one value each, from ckbox_proxy_enable
     * at the low end to ckbox_auto_share_members_when_invite at the top. ckbox_member sits apart
     * at 2131427497, so a range test such as value >= 2131427550 && value <= 2131427555 would not
     * match it.
     */
    public static final int ckbox_allow_invite = 2131427554;
    public static final int ckbox_allow_share_profile = 2131427553;
    public static final int ckbox_auto_accept_certificate = 2131427552;
    public static final int ckbox_auto_share_certificate = 2131427551;
    public static final int ckbox_auto_share_members_when_invite = 2131427555;
    public static final int ckbox_member = 2131427497;
    public static final int ckbox_proxy_enable = 2131427550;
    public static final int clearable_button_clear = 2131427563;
    public static final int clearable_edit = 2131427562;
    public static final int collapseActionView = 2131427344;
    public static final int container = 2131427703;
    public static final int contentPanel = 2131427503;
    public static final int control_btn = 2131427643;
    public static final int conversation_header = 2131427607;
    public static final int conversation_layout = 2131427606;
    public static final int conversation_members = 2131427609;
    public static final int conversation_name = 2131427488;
    public static final int current_value = 2131427589;
    public static final int custom = 2131427507;
    public static final int customPanel = 2131427506;
    public static final int date = 2131427644;
    public static final int date_divider = 2131427639;
    public static final int date_status = 2131427648;
    public static final int date_wrapper = 2131427653;
    public static final int default_activity_button = 2131427375;
    public static final int delete = 2131427492;
    public static final int delete_pwd = 2131427461;
    public static final int description = 2131427493;
    public static final int dialog = 2131427348;
    public static final int dialog_datepicker = 2131427570;
    public static final int dialog_dateview = 2131427569;
    /**
     * disableHome, homeAsUp, showCustom, showHome, showTitle and useLogo hold the consecutive
     * values 2131427337 to 2131427342. They are separate ids, not bit flags. Combining two of them
     * with | can land on a third field: 2131427337 | 2131427338 gives 2131427339, which is
     * showCustom.
     */
    public static final int disableHome = 2131427337;
    public static final int dropdown = 2131427349;
    /**
     * Each tv_lb_ label sits exactly one below its partner field. For example, tv_lb_about is
     * 2131427456 and ed_about is 2131427457, and tv_lb_name is 2131427446 and ed_name is
     * 2131427447. Nothing in the class ties the pairs together, so deriving one id by adding 1 to
     * the other relies only on the current numbers.
     */
    public static final int ed_about = 2131427457;
    public static final int ed_app_id = 2131427540;
    public static final int ed_app_secret = 2131427542;
    /**
     * The tv_ and ed_ app and owner pairs follow the same one-apart pattern. tv_app_url and
     * ed_app_url are 2131427537 and 2131427538, and tv_owner and ed_owner are 2131427543 and
     * 2131427544. The run continues through tv_pwd at 2131427545 and ed_pwd at 2131427546, then
     * ed_confirm_pwd at 2131427547.
     */
    public static final int ed_app_url = 2131427538;
    public static final int ed_char_cnt = 2131427725;
    public static final int ed_circlename = 2131427478;
    public static final int ed_circletype = 2131427479;
    public static final int ed_confirm_pwd = 2131427547;
    public static final int ed_current_pwd = 2131427572;
    public static final int ed_desc = 2131427470;
    public static final int ed_displayname = 2131427670;
    public static final int ed_fullname = 2131427671;
    public static final int ed_identity = 2131427669;
    public static final int ed_language = 2131427675;
    public static final int ed_location = 2131427455;
    public static final int ed_msg = 2131427426;
    public static final int ed_name = 2131427447;
    public static final int ed_owner = 2131427544;
    public static final int ed_phoneid = 2131427449;
    public static final int ed_pwd = 2131427546;
    public static final int ed_realuserid = 2131427443;
    public static final int ed_resetcode = 2131427709;
    public static final int ed_starteridentities = 2131427549;
    public static final int ed_userid = 2131427445;
    public static final int edit_layout = 2131427618;
    public static final int edit_query = 2131427383;
    public static final int email_container = 2131427737;
    public static final int emoji_ancor = 2131427623;
    public static final int emoji_picker_arrow = 2131427625;
    public static final int emoji_picker_btn = 2131427624;
    public static final int emoji_picker_holder = 2131427635;
    public static final int emojicon_icon = 2131427597;
    public static final int emojis_backspace = 2131427605;
    public static final int emojis_pager = 2131427599;
    public static final int emojis_tab = 2131427598;
    /**
     * The five numbered emoji tab fields follow 2131427600 plus the digit in their name. For
     * example, emojis_tab_3_cars is 2131427600 + 3 = 2131427603. emojis_tab at 2131427598,
     * emojis_pager at 2131427599 and emojis_backspace at 2131427605 bracket them. That arithmetic
     * holds only for the values written here, and the class does not enforce it.
     */
    public static final int emojis_tab_0_people = 2131427600;
    public static final int emojis_tab_1_nature = 2131427601;
    public static final int emojis_tab_2_objects = 2131427602;
    public static final int emojis_tab_3_cars = 2131427603;
    public static final int emojis_tab_4_punctuation = 2131427604;
    public static final int emojthinkingstatus = 2131427441;
    public static final int empty = 2131427396;
    public static final int end = 2131427351;
    public static final int entry = 2131427626;
    public static final int expand_activities_button = 2131427373;
    public static final int expanded_menu = 2131427379;
    /**
     * The fd-prefixed fields occupy 2131427656 to 2131427667 together with textViewFilename at
     * 2131427661 and path at 2131427665. Those two lack the prefix, so a search by prefix alone
     * misses two members of that numeric run.
     */
    public static final int fdButtonCancel = 2131427663;
    public static final int fdButtonCreate = 2131427664;
    public static final int fdButtonNew = 2131427658;
    public static final int fdButtonSelect = 2131427659;
    public static final int fdEditTextFile = 2131427662;
    public static final int fdLinearLayoutCreate = 2131427660;
    public static final int fdLinearLayoutList = 2131427656;
    public static final int fdLinearLayoutSelect = 2131427657;
    public static final int fdrowimage = 2131427666;
    public static final int fdrowtext = 2131427667;
    public static final int feed = 2131427400;
    public static final int filename = 2131427641;
    public static final int footer = 2131427427;
    public static final int footer2 = 2131427428;
    public static final int fragmentView = 2131427397;
    public static final int frmQueue = 2131427683;
    public static final int function = 2131427459;
    public static final int gridGallery = 2131427679;
    public static final int groupname = 2131427557;
    public static final int helpView = 2131427419;
    public static final int hide_ip_descr = 2131427741;
    public static final int home = 2131427328;
    public static final int homeAsUp = 2131427338;
    public static final int ic_back = 2131427686;
    public static final int ic_notify = 2131427564;
    public static final int ic_photo = 2131427482;
    public static final int ic_status = 2131427483;
    public static final int icon = 2131427377;
    public static final int identity_descr = 2131427744;
    public static final int identity_id = 2131427494;
    public static final int identity_type_descr = 2131427736;
    public static final int identitytype_selectionblock = 2131427734;
    public static final int ifRoom = 2131427345;
    public static final int image = 2131427374;
    public static final int image_container = 2131427467;
    public static final int imgNoMedia = 2131427680;
    public static final int imgQueue = 2131427684;
    public static final int imgQueueMultiSelected = 2131427685;
    public static final int imgSinglePick = 2131427697;
    public static final int imgViewFlag = 2131427565;
    public static final int indicator = 2131427421;
    public static final int indicatorEmoticon = 2131427616;
    public static final int iv_avatar = 2131427440;
    public static final int iv_circlename = 2131427469;
    public static final int iv_circlephoto = 2131427468;
    public static final int iv_circlephotohint = 2131427535;
    public static final int iv_flipback = 2131427518;
    public static final int iv_flipfront = 2131427614;
    public static final int iv_speaker_out = 2131427528;
    public static final int keyboard_view = 2131427706;
    public static final int label_circletype = 2131427536;
    public static final int layout = 2131427477;
    public static final int layout_call_hookup = 2131427525;
    public static final int layout_call_waiting = 2131427522;
    public static final int layout_caller = 2131427701;
    public static final int layout_edit_action_bar = 2131427723;
    public static final int layout_flipback = 2131427517;
    public static final int layout_flipfront = 2131427613;
    public static final int layout_hide = 2131427476;
    public static final int layout_in_call_answer = 2131427523;
    public static final int layout_in_call_end = 2131427529;
    public static final int layout_in_call_end_container = 2131427516;
    public static final int layout_in_call_reject = 2131427524;
    public static final int layout_leave_enter = 2131427742;
    public static final int layout_newchat = 2131427474;
    public static final int layout_show = 2131427475;
    public static final int layout_speaker_out = 2131427527;
    public static final int layout_status = 2131427721;
    public static final int lbTimeCounter = 2131427708;
    public static final int lb_pwd = 2131427704;
    public static final int lblIdentity = 2131427743;
    public static final int lblPwd = 2131427746;
    public static final int list = 2131427559;
    /**
     * listMode, normal and tabMode hold the consecutive values 2131427334, 2131427335 and
     * 2131427336. They sit just below the display-option run that starts at disableHome,
     * 2131427337, so the two groups meet with no gap between them.
     */
    public static final int listMode = 2131427334;
    public static final int list_item = 2131427376;
    public static final int list_separator = 2131427611;
    public static final int listview = 2131427395;
    public static final int listview_conversations = 2131427429;
    public static final int listview_members = 2131427406;
    public static final int llBottomContainer = 2131427681;
    public static final int logView = 2131427424;
    public static final int log_on_when_start_descr = 2131427739;
    public static final int m2logmessage = 2131427574;
    public static final int max_value = 2131427592;
    public static final int member_photo = 2131427521;
    public static final int member_status = 2131427485;
    public static final int member_text = 2131427484;
    public static final int menu_settings = 2131427752;
    public static final int message = 2131427505;
    public static final int message_image = 2131427654;
    public static final int message_text = 2131427652;
    public static final int middle = 2131427352;
    public static final int min_value = 2131427591;
    public static final int msg_layout = 2131427640;
    public static final int multiplyValues = 2131427585;
    public static final int mylayout = 2131427593;
    public static final int name_in_group = 2131427645;
    public static final int name_in_group_tv = 2131427646;
    public static final int never = 2131427346;
    public static final int none = 2131427353;
    public static final int normal = 2131427335;
    public static final int notfound = 2131427417;
    public static final int notify = 2131427489;
    public static final int off = 2131427354;
    public static final int offline_header = 2131427610;
    public static final int on = 2131427355;
    public static final int onTouch = 2131427356;
    public static final int onhold = 2131427491;
    public static final int onlinestatus = 2131427487;
    public static final int parentPanel = 2131427498;
    public static final int parent_layout = 2131427720;
    public static final int path = 2131427665;
    public static final int phone_container = 2131427738;
    public static final int photo = 2131427486;
    public static final int photoArea = 2131427439;
    public static final int progressBar1 = 2131427473;
    public static final int progress_anim_content_layout = 2131427531;
    public static final int progress_anim_notify_image = 2131427530;
    public static final int progress_anim_percentage = 2131427533;
    public static final int progress_anim_title_text = 2131427532;
    public static final int progress_bar = 2131427642;
    public static final int progress_circular = 2131427332;
    public static final int progress_horizontal = 2131427333;
    /**
     * The six ptr_id_ fields hold 2131427712 to 2131427717. Their numeric order is header, image,
     * spinner, textwrapper, text, last_updated, which differs from the alphabetical order of this
     * listing. Any code relying on order should use the numbers, not the line positions.
     */
    public static final int ptr_id_header = 2131427712;
    public static final int ptr_id_image = 2131427713;
    public static final int ptr_id_last_updated = 2131427717;
    public static final int ptr_id_spinner = 2131427714;
    public static final int ptr_id_text = 2131427716;
    public static final int ptr_id_textwrapper = 2131427715;
    public static final int pull_to_refresh_listview = 2131427405;
    public static final int pushname_in_group_tv = 2131427647;
    public static final int quit_circle = 2131427783;
    public static final int radio = 2131427382;
    /**
     * radioClear, radioClearEverything, radioClearOneHour and radioClearYesterday hold 2131427747
     * to 2131427750. Here numeric and listing order happen to agree, but that is a coincidence of
     * the present values.
     */
    public static final int radioClear = 2131427747;
    public static final int radioClearEverything = 2131427748;
    public static final int radioClearOneHour = 2131427749;
    public static final int radioClearYesterday = 2131427750;
    public static final int radioFemale = 2131427674;
    /**
     * radioSex, radioMale and radioFemale hold 2131427672, 2131427673 and 2131427674, so
     * numerically radioSex comes first. The listing shows radioFemale first only because F sorts
     * before M and S.
     */
    public static final int radioMale = 2131427673;
    public static final int radioSex = 2131427672;
    public static final int registration_input_group = 2131427425;
    public static final int relativeLayout01 = 2131427655;
    public static final int result = 2131427582;
    public static final int resultLabel = 2131427581;
    public static final int root_backgroundmain = 2131427438;
    public static final int scrollView = 2131427504;
    public static final int search_badge = 2131427385;
    public static final int search_bar = 2131427384;
    public static final int search_button = 2131427386;
    public static final int search_close_btn = 2131427391;
    public static final int search_edit_frame = 2131427387;
    public static final int search_go_btn = 2131427393;
    public static final int search_mag_icon = 2131427388;
    public static final int search_plate = 2131427389;
    public static final int search_src_text = 2131427390;
    public static final int search_voice_btn = 2131427394;
    public static final int seek_bar = 2131427590;
    public static final int send = 2131427620;
    public static final int shortcut = 2131427381;
    public static final int showCustom = 2131427339;
    public static final int showHome = 2131427340;
    public static final int showTitle = 2131427341;
    public static final int sp_gender = 2131427451;
    public static final int spinner_countrycode = 2131427415;
    public static final int spinner_identitytype = 2131427735;
    public static final int splash_image = 2131427458;
    public static final int split_action_bar = 2131427365;
    public static final int status = 2131427649;
    public static final int sticker_indicator_container = 2131427615;
    public static final int submit_area = 2131427392;
    public static final int tabMode = 2131427336;
    /**
     * tabhost holds 2131427435, directly below tab_1 at 2131427436 and tab_2 at 2131427437. The
     * three values are consecutive although tabhost is listed after the other two.
     */
    public static final int tab_1 = 2131427436;
    public static final int tab_2 = 2131427437;
    public static final int tab_icon = 2131427464;
    public static final int tab_text = 2131427719;
    public static final int tabhost = 2131427435;
    public static final int tabsLayout = 2131427718;
    public static final int target = 2131427705;
    public static final int textView = 2131427700;
    public static final int textView1 = 2131427608;
    public static final int textViewFilename = 2131427661;
    public static final int text_content_layout = 2131427651;
    public static final int text_entry_layout = 2131427622;
    public static final int text_layout = 2131427650;
    public static final int title = 2131427378;
    public static final int titleDivider = 2131427502;
    public static final int title_template = 2131427500;
    public static final int top = 2131427360;
    public static final int topPanel = 2131427499;
    public static final int top_action_bar = 2131427367;
    public static final int transparentOverlay = 2131427612;
    public static final int triangle = 2131427357;
    public static final int tvTitleText = 2131427724;
    public static final int tv_app_id = 2131427539;
    public static final int tv_app_secret = 2131427541;
    public static final int tv_app_url = 2131427537;
    public static final int tv_desctext = 2131427668;
    public static final int tv_dob = 2131427453;
    public static final int tv_lb_about = 2131427456;
    public static final int tv_lb_confirm_pwd = 2131427571;
    public static final int tv_lb_dob = 2131427452;
    public static final int tv_lb_gender = 2131427450;
    public static final int tv_lb_identity = 2131427560;
    public static final int tv_lb_location = 2131427454;
    public static final int tv_lb_name = 2131427446;
    public static final int tv_lb_phoneid = 2131427448;
    public static final int tv_lb_pwd = 2131427561;
    public static final int tv_lb_realuserid = 2131427442;
    public static final int tv_lb_userid = 2131427444;
    public static final int tv_owner = 2131427543;
    public static final int tv_pwd = 2131427545;
    public static final int tv_starteridentities = 2131427548;
    public static final int txtAdded = 2131427496;
    public static final int txtCaller = 2131427702;
    public static final int txtCallingStatus = 2131427526;
    public static final int txtCancel = 2131427413;
    public static final int txtCodeInput = 2131427727;
    public static final int txtEmail = 2131427414;
    public static final int txtExitText = 2131427398;
    public static final int txtForgotPwd = 2131427690;
    public static final int txtIdentity = 2131427694;
    public static final int txtInput = 2131427403;
    public static final int txtInvite = 2131427751;
    public static final int txtName = 2131427729;
    public static final int txtPassword = 2131427691;
    public static final int txtPasswordExisting = 2131427692;
    public static final int txtPhone = 2131427416;
    public static final int txtPwd = 2131427745;
    public static final int txtReEnterPassword = 2131427693;
    public static final int txtRegister = 2131427695;
    public static final int txtRemoteUserId = 2131427408;
    public static final int txtResendCode = 2131427710;
    public static final int txtSearch = 2131427465;
    public static final int txtTime = 2131427520;
    public static final int txtTitle = 2131427432;
    public static final int txtUserid = 2131427587;
    public static final int txtViewCountryName = 2131427566;
    public static final int underline = 2131427358;
    public static final int unread = 2131427490;
    public static final int up = 2131427368;
    public static final int useLogo = 2131427342;
    public static final int value1 = 2131427577;
    public static final int value2 = 2131427578;
    public static final int viewSwitcher = 2131427696;
    public static final int viewinfo = 2131427778;
    public static final int viewinvite = 2131427434;
    public static final int viewpager = 2131427420;
    /**
     * voice_note_layout through voice_cancel_trashcan_lid fill 2131427628 to 2131427638, apart
     * from emoji_picker_holder at 2131427635. voice_note_btn sits outside that run at 2131427621,
     * so the voice fields do not form one unbroken numeric block.
     */
    public static final int voice_cancel_animation = 2131427636;
    public static final int voice_cancel_trashcan = 2131427637;
    public static final int voice_cancel_trashcan_lid = 2131427638;
    public static final int voice_note_btn = 2131427621;
    public static final int voice_note_indicator = 2131427629;
    public static final int voice_note_info = 2131427631;
    public static final int voice_note_layout = 2131427628;
    public static final int voice_note_pulse = 2131427630;
    public static final int voice_note_slide_to_cancel = 2131427633;
    public static final int voice_note_slide_to_cancel_animation = 2131427634;
    public static final int voice_note_slide_to_cancel_scroller = 2131427632;
    public static final int webview = 2131427678;
    /**
     * withText is listed last only because w sorts late. Its value, 2131427347, is among the
     * smallest in the class and sits just after never at 2131427346.
     */
    public static final int withText = 2131427347;
}
