package velrato.android.common;

/**
 * This class contains reference constants to ids of View and Fragment elements.
 */
public final class ViewIds {
	/** id resource */
	public static final int action_bar = 0x7f09003c;
	
	/** id resource */
	public static final int action_bar_activity_content = 0x7f090031;
	
	/** id resource */
	public static final int action_bar_container = 0x7f09003b;
	
	/** id resource */
	public static final int action_bar_overlay_layout = 0x7f09003f;
	
	/** id resource */
	public static final int action_bar_root = 0x7f09003a;
	
	/** id resource */
	public static final int action_bar_subtitle = 0x7f090043;
	
	/** id resource */
	public static final int action_bar_title = 0x7f090042;
	
	/** id resource */
	public static final int action_context_bar = 0x7f09003d;
	
	/** id resource */
	public static final int action_menu_divider = 0x7f090032;
	
	/** id resource */
	public static final int action_menu_presenter = 0x7f090033;
	
	/** id resource */
	public static final int action_mode_close_button = 0x7f090044;
	
	/** id resource */
	public static final int activity_chooser_view_content = 0x7f090045;
	
	/** id resource */
	public static final int always = 0x7f090017;
	
	/** id resource */
	public static final int beginning = 0x7f09000f;
	
	/** id resource */
	public static final int bottom = 0x7f09001e;
	
	/** id resource */
	public static final int buyButton = 0x7f090025;
	
	/** id resource */
	public static final int checkbox = 0x7f09004d;
	
	/** id resource */
	public static final int classic = 0x7f09002c;
	
	/** id resource */
	public static final int clickRemove = 0x7f090009;
	
	/** id resource */
	public static final int collapseActionView = 0x7f090019;
	
	/** id resource */
	public static final int default_activity_button = 0x7f090048;
	
	/** id resource */
	public static final int dialog = 0x7f09001a;
	
	/** id resource */
	public static final int disableHome = 0x7f090008;
	
	/** id resource */
	public static final int dropdown = 0x7f09001b;
	
	/** id resource */
	public static final int edit_query = 0x7f090050;
	
	/** id resource */
	public static final int end = 0x7f090011;
	
	/** id resource */
	public static final int expand_activities_button = 0x7f090046;
	
	/** id resource */
	public static final int expanded_menu = 0x7f09004c;
	
	/** id resource */
	public static final int flingRemove = 0x7f09000a;
	
	/** id resource */
	public static final int grayscale = 0x7f09002d;
	
	/** id resource */
	public static final int holo_dark = 0x7f090020;
	
	/** id resource */
	public static final int holo_light = 0x7f090021;
	
	/** id resource */
	public static final int home = 0x7f090035;
	
	/** id resource */
	public static final int homeAsUp = 0x7f090005;
	
	/** id resource */
	public static final int hybrid = 0x7f090014;
	
	/** id resource */
	public static final int icon = 0x7f09004a;
	
	/** id resource */
	public static final int ifRoom = 0x7f090016;
	
	/** id resource */
	public static final int image = 0x7f090047;
	
	/** id resource */
	public static final int large = 0x7f090030;
	
	/** id resource */
	public static final int listMode = 0x7f090001;
	
	/** id resource */
	public static final int list_item = 0x7f090049;
	
	/** id resource */
	public static final int match_parent = 0x7f090027;
	
	/** id resource */
	public static final int middle = 0x7f090010;
	
	/** id resource */
	public static final int monochrome = 0x7f09002e;
	
	/** id resource */
	public static final int never = 0x7f090015;
	
	/** id resource */
	public static final int none = 0x7f09000e;
	
	/** id resource */
	public static final int normal = 0x7f090000;
	
	/** id resource */
	public static final int np__decrement = 0x7f090036;
	
	/** id resource */
	public static final int np__increment = 0x7f090037;
	
	/** id resource */
	public static final int np__numberpicker_input = 0x7f090095;
	
	/** id resource */
	public static final int onDown = 0x7f09000b;
	
	/** id resource */
	public static final int onLongPress = 0x7f09000d;
	
	/** id resource */
	public static final int onMove = 0x7f09000c;
	
	/** id resource */
	public static final int picker_subtitle = 0x7f090078;
	
	/** id resource */
	public static final int production = 0x7f090022;
	
	/** id resource */
	public static final int progress_circular = 0x7f090038;
	
	/** id resource */
	public static final int progress_horizontal = 0x7f090039;
	
	/** id resource */
	public static final int radio = 0x7f09004f;
	
	/** id resource */
	public static final int sandbox = 0x7f090023;
	
	/** id resource */
	public static final int satellite = 0x7f090012;
	
	/** id resource */
	public static final int search_badge = 0x7f090052;
	
	/** id resource */
	public static final int search_bar = 0x7f090051;
	
	/** id resource */
	public static final int search_button = 0x7f090053;
	
	/** id resource */
	public static final int search_close_btn = 0x7f090058;
	
	/** id resource */
	public static final int search_edit_frame = 0x7f090054;
	
	/** id resource */
	public static final int search_go_btn = 0x7f09005a;
	
	/** id resource */
	public static final int search_mag_icon = 0x7f090055;
	
	/** id resource */
	public static final int search_plate = 0x7f090056;
	
	/** id resource */
	public static final int search_src_text = 0x7f090057;
	
	/** id resource */
	public static final int search_voice_btn = 0x7f09005b;
	
	/** id resource */
	public static final int selectionDetails = 0x7f090026;
	
	/** id resource */
	public static final int shortcut = 0x7f09004e;
	
	/** id resource */
	public static final int showCustom = 0x7f090007;
	
	/** id resource */
	public static final int showHome = 0x7f090004;
	
	/** id resource */
	public static final int showTitle = 0x7f090006;
	
	/** id resource */
	public static final int small = 0x7f09002f;
	
	/** id resource */
	public static final int split_action_bar = 0x7f09003e;
	
	/** id resource */
	public static final int strict_sandbox = 0x7f090024;
	
	/** id resource */
	public static final int submit_area = 0x7f090059;
	
	/** id resource */
	public static final int tabMode = 0x7f090002;
	
	/** id resource */
	public static final int terrain = 0x7f090013;
	
	/** id resource */
	public static final int top = 0x7f09001f;
	
	/** id resource */
	public static final int top_action_bar = 0x7f090040;
	
	/** id resource */
	public static final int triangle = 0x7f09001c;
	
	/** id resource */
	public static final int underline = 0x7f09001d;
	
	/** id resource */
	public static final int up = 0x7f090041;
	
	/** id resource */
	public static final int useLogo = 0x7f090003;
	
	/** id resource */
	public static final int withText = 0x7f090018;
	
	/** id resource */
	public static final int wrap_content = 0x7f090028;
	
	/** id resource */
	public static final int com_facebook_login_activity_progress_bar = 0x7f09006b;
	
	/** id resource */
	public static final int com_facebook_picker_activity_circle = 0x7f09006a;
	
	/** id resource */
	public static final int com_facebook_picker_checkbox = 0x7f09006d;
	
	/** id resource */
	public static final int com_facebook_picker_checkbox_stub = 0x7f090071;
	
	/** id resource */
	public static final int com_facebook_picker_divider = 0x7f090075;
	
	/** id resource */
	public static final int com_facebook_picker_done_button = 0x7f090074;
	
	/** id resource */
	public static final int com_facebook_picker_image = 0x7f09006e;
	
	/** id resource */
	public static final int com_facebook_picker_list_section_header = 0x7f090072;
	
	/** id resource */
	public static final int com_facebook_picker_list_view = 0x7f090069;
	
	/** id resource */
	public static final int com_facebook_picker_profile_pic_stub = 0x7f09006f;
	
	/** id resource */
	public static final int com_facebook_picker_row_activity_circle = 0x7f09006c;
	
	/** id resource */
	public static final int com_facebook_picker_search_text = 0x7f09007a;
	
	/** id resource */
	public static final int com_facebook_picker_title = 0x7f090070;
	
	/** id resource */
	public static final int com_facebook_picker_title_bar = 0x7f090077;
	
	/** id resource */
	public static final int com_facebook_picker_title_bar_stub = 0x7f090076;
	
	/** id resource */
	public static final int com_facebook_picker_top_bar = 0x7f090073;
	
	/** id resource */
	public static final int com_facebook_search_bar_view = 0x7f090079;
	
	/** id resource */
	public static final int com_facebook_usersettingsfragment_login_button = 0x7f09007d;
	
	/** id resource */
	public static final int com_facebook_usersettingsfragment_logo_image = 0x7f09007b;
	
	/** id resource */
	public static final int com_facebook_usersettingsfragment_profile_name = 0x7f09007c;
	
	/** id resource */
	public static final int book_now = 0x7f09002b;
	
	/** id resource */
	public static final int buy_now = 0x7f09002a;
	
	/** id resource */
	public static final int buy_with_google = 0x7f090029;
	
	/** id resource */
	public static final int title;

	/** id resource */
	public static final int about_image;
	/** id resource */
	public static final int about_text;
	/** id resource */
	public static final int appversion;

	/** id resource */
	public static final int indicator;
	/** id resource */
	public static final int pager;

	/** id resource */
	public static final int user_authstatus;
	/** id resource */
	public static final int user_username;
	/** id resource */
	public static final int user_name;

	/** id resource */
	public static final int totaldistance_icon = 0x7f0900a0;
	/** id resource */
	public static final int totaldistance_label = 0x7f0900a2;
	/** id resource */
	public static final int totaldistance_amount;

	/** id resource */
	public static final int fitnesspoints_icon = 0x7f09009a;
	/** id resource */
	public static final int fitnesspoints_label = 0x7f09009c;
	/** id resource */
	public static final int fitnesspoints_amount;

	/** id resource */
	public static final int totalminutes_icon= 0x7f09009d;
	/** id resource */
	public static final int totalminutes_label = 0x7f09009f;
	/** id resource */
	public static final int totalminutes_amount;

	/** id resource */
	public static final int totalcalories_icon = 0x7f090097;
	/** id resource */
	public static final int totalcalories_label = 0x7f090099;
	/** id resource */
	public static final int totalcalories_amount;

	/** id resource */
	public static final int profile_totals;
	/** id resource */
	public static final int sync_animation;
	/** id resource */
	public static final int titlebar_bg = 0x7f0900a3;
	/** id resource */
	public static final int profile_image;
	/** id resource */
	public static final int settings_section_profile_label = 0x7f0900b2;

	/** id resource */
	public static final int switches_metric_imp = 0x7f0900b6;
	/** id resource */
	public static final int toggle_weight_imperial;
	/** id resource */
	public static final int toggle_weight_metric;
	/** id resource */
	public static final int toggle_length_imperial;
	/** id resource */
	public static final int toggle_length_metric;
	/** id resource */
	public static final int label_unit_weight = 0x7f0900b9;
	/** id resource */
	public static final int label_unit_length = 0x7f0900bc;

	/** id resource */
	public static final int prefs_section_sync = 0x7f0900c0;
	/** id resource */
	public static final int prefs_section_syncsettings = 0x7f0900c1;
	/** id resource */
	public static final int option_sync_auto = 0x7f0900c2;
	/** id resource */
	public static final int option_sync_wifi_only = 0x7f0900c3;

	/** id resource */
	public static final int lastsync;
	/** id resource */
	public static final int browser;
	/** id resource */
	public static final int switcher;

	/** id resource */
	public static final int button_login;
	/** id resource */
	public static final int button_logout;
	/** id resource */
	public static final int button_signup;
	/** id resource */
	public static final int button1;
	/** id resource */
	public static final int button2;
	/** id resource */
	public static final int text;
	/** id resource */
	public static final int input_login;
	/** id resource */
	public static final int input_password;
	/** id resource */
	public static final int button_login_facebook = 0x7f0900c8;


	/** id resource */
	public static final int check_show_password = 0x7f0900cb;
	/** id resource */
	public static final int button_email_signup_login;
	/** id resource */
	public static final int learn_more = 0x7f0900c7;
	/** id resource */
	public static final int signuplogin_forgot_password;

	static {
		// Every blank final field declared above must be assigned exactly once in this block, or
		// the class does not compile. These assignments run alphabetically, not in declaration
		// order, which makes no difference because none reads another. Since they are not
		// compile-time constants, code that uses them gets the value at class initialization and
		// cannot use them as switch case labels. The initialized fields, by contrast, are copied
		// into callers when those compile, so changing one needs the callers rebuilt. Across the
		// whole class, initialized and static-block fields alike, no two fields share a value, so
		// any new id must also differ from all of them.
		about_image = 0x7f09005f;
		about_text = 0x7f090060;
		appversion = 0x7f090067;
		browser = 0x7f0900c5;
		button1 = 0x7f090085;
		button2 = 0x7f090086;
		button_email_signup_login = 0x7f0900cc;
		button_login = 0x7f0900bf;
		button_logout = 0x7f0900be;
		button_signup = 0x7f09005e;
		// This value falls between fitnesspoints_icon and fitnesspoints_label. When editing, keep
		// it distinct from both.
		fitnesspoints_amount = 0x7f09009b;
		indicator = 0x7f09005d;
		input_login = 0x7f0900c9;
		input_password = 0x7f0900ca;
		lastsync = 0x7f0900c4;
		pager = 0x7f09005c;
		profile_image = 0x7f0900b3;
		profile_totals = 0x7f090096;
		signuplogin_forgot_password = 0x7f0900cd;
		switcher = 0x7f0900c6;
		sync_animation = 0x7f0900a4;
		text = 0x7f090083;
		// title shares its run of values with icon and expanded_menu above, and its value differs
		// from both.
		title = 0x7f09004b;
		// The two length toggles sit between label_unit_weight and label_unit_length, so moving
		// either value risks a clash with those labels.
		toggle_length_imperial = 0x7f0900ba;
		toggle_length_metric = 0x7f0900bb;
		// The two weight toggles sit between switches_metric_imp and label_unit_weight.
		toggle_weight_imperial = 0x7f0900b7;
		toggle_weight_metric = 0x7f0900b8;
		// Each *_amount value falls between the matching *_icon and *_label values, for example
		// totaldistance icon, amount and label in three consecutive values.
		totalcalories_amount = 0x7f090098;
		totaldistance_amount = 0x7f0900a1;
		totalminutes_amount = 0x7f09009e;
		user_authstatus = 0x7f0900bd;
		user_name = 0x7f0900b4;
		user_username = 0x7f0900b5;
	}

    /**
     * An explicit public constructor, so this holder of static fields can still be instantiated.
     */
    public ViewIds() {}

}
