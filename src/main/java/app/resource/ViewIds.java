/*
 * Declares int constants, one per name, whose values ascend in the character-code order of the
 * names. Upper-case names come first, and at any position a digit or upper-case letter sorts
 * before an underscore, which sorts before a lower-case letter. Most fields are compile-time
 * constants that the compiler copies into each class reading them, so changing one means
 * recompiling those readers. The rest are blank finals that get their values in the static block
 * at the end, which runs once when the class initializes.
 */
package app.resource;

public final class ViewIds {
	/**
	 * The four upper-case names get the lowest values because upper-case letters sort before
	 * lower-case ones. Java names are case-sensitive, so they are separate fields from bottom and
	 * top further down, which carry different values.
	 */
	public static final int BOTTOM_END = 2131296257;
	public static final int BOTTOM_START = 2131296258;

	/**
	 * Values skip between groups. BOTTOM_START is 2131296258 and TOP_END is 2131296265, so
	 * stepping by one from a known field can reach numbers that no field here declares.
	 */
	public static final int TOP_END = 2131296265;
	public static final int TOP_START = 2131296266;

	public static final int accessibility_action_clickable_span = 2131296272;
	/**
	 * The custom-action suffixes are ordered as text, not as numbers, so a suffix is not an
	 * offset. accessibility_custom_action_0 is 2131296273, and adding 2 gives 2131296275, which is
	 * accessibility_custom_action_10; accessibility_custom_action_2 is 2131296285. An index
	 * reaches one of these fields only through its name.
	 */
	public static final int accessibility_custom_action_0 = 2131296273;
	public static final int accessibility_custom_action_1 = 2131296274;
	public static final int accessibility_custom_action_10 = 2131296275;
	public static final int accessibility_custom_action_11 = 2131296276;
	public static final int accessibility_custom_action_12 = 2131296277;
	public static final int accessibility_custom_action_13 = 2131296278;
	public static final int accessibility_custom_action_14 = 2131296279;
	public static final int accessibility_custom_action_15 = 2131296280;
	public static final int accessibility_custom_action_16 = 2131296281;
	public static final int accessibility_custom_action_17 = 2131296282;
	public static final int accessibility_custom_action_18 = 2131296283;
	public static final int accessibility_custom_action_19 = 2131296284;
	/**
	 * The _2 suffix follows _19 because the character "2" is greater than "1" at the first point
	 * where the names differ. For the same reason _3 comes after _29 further down.
	 */
	public static final int accessibility_custom_action_2 = 2131296285;
	public static final int accessibility_custom_action_20 = 2131296286;
	public static final int accessibility_custom_action_21 = 2131296287;
	public static final int accessibility_custom_action_22 = 2131296288;
	public static final int accessibility_custom_action_23 = 2131296289;
	public static final int accessibility_custom_action_24 = 2131296290;
	public static final int accessibility_custom_action_25 = 2131296291;
	public static final int accessibility_custom_action_26 = 2131296292;
	public static final int accessibility_custom_action_27 = 2131296293;
	public static final int accessibility_custom_action_28 = 2131296294;
	public static final int accessibility_custom_action_29 = 2131296295;
	public static final int accessibility_custom_action_3 = 2131296296;
	public static final int accessibility_custom_action_30 = 2131296297;
	public static final int accessibility_custom_action_31 = 2131296298;
	public static final int accessibility_custom_action_4 = 2131296299;
	public static final int accessibility_custom_action_5 = 2131296300;
	public static final int accessibility_custom_action_6 = 2131296301;
	public static final int accessibility_custom_action_7 = 2131296302;
	public static final int accessibility_custom_action_8 = 2131296303;
	/**
	 * The 32 custom actions, suffixes 0 to 31, fill the 32 consecutive values from 2131296273 to
	 * 2131296304 with no gaps.
	 */
	public static final int accessibility_custom_action_9 = 2131296304;

	/**
	 * action_bar and the six names that extend it take the seven consecutive values 2131296306 to
	 * 2131296312. A name sorts before every longer name that begins with it.
	 */
	public static final int action_bar = 2131296306;
	public static final int action_bar_activity_content = 2131296307;
	public static final int action_bar_container = 2131296308;
	public static final int action_bar_root = 2131296309;
	public static final int action_bar_spinner = 2131296310;
	public static final int action_bar_subtitle = 2131296311;
	public static final int action_bar_title = 2131296312;

	public static final int action_container = 2131296313;
	public static final int action_context_bar = 2131296314;

	public static final int action_divider = 2131296315;

	public static final int action_image = 2131296316;
	public static final int action_menu_divider = 2131296317;
	public static final int action_menu_presenter = 2131296318;
	public static final int action_mode_bar = 2131296319;
	public static final int action_mode_bar_stub = 2131296320;
	public static final int action_mode_close_button = 2131296321;
	public static final int action_text = 2131296322;
	public static final int actions = 2131296323;
	/**
	 * actions is 2131296323, but the next value jumps to 2131296337. The numbers in between belong
	 * to no field here.
	 */
	public static final int activity_chooser_view_content = 2131296337;
	public static final int add = 2131296342;
	public static final int alertTitle = 2131296366;
	public static final int async = 2131296416;
	public static final int auto = 2131296419;
	public static final int blocking = 2131296424;
	public static final int bottom = 2131296426;
	public static final int buttonPanel = 2131296434;
	/**
	 * cancel_button is a blank final. Its static-block value, 2131296439, still falls in order
	 * between buttonPanel at 2131296434 and center at 2131296442, so the ascending sequence holds
	 * across both kinds of field.
	 */
	public static final int cancel_button;
	public static final int center = 2131296442;
	public static final int checkbox = 2131296447;
	public static final int checked = 2131296448;
	public static final int chip = 2131296449;
	public static final int chip_group = 2131296450;
	public static final int chronometer = 2131296451;
	public static final int clear_text = 2131296452;
	public static final int confirm_button;
	public static final int container = 2131296465;
	public static final int content = 2131296466;
	public static final int contentPanel = 2131296467;
	public static final int coordinator = 2131296468;
	public static final int custom = 2131296470;
	public static final int customPanel = 2131296471;
	public static final int cut = 2131296472;
	public static final int date_picker_actions = 2131296475;
	public static final int decor_content_parent = 2131296494;
	public static final int default_activity_button = 2131296495;

	public static final int design_bottom_sheet = 2131296498;
	public static final int design_menu_item_action_area = 2131296499;
	/**
	 * These two blank finals get 2131296500 and 2131296501 in the static block. That places them
	 * right after design_menu_item_action_area at 2131296499 and before design_navigation_view at
	 * 2131296502, so the run has no break.
	 */
	public static final int design_menu_item_action_area_stub;
	public static final int design_menu_item_text;
	public static final int design_navigation_view = 2131296502;
	public static final int dialog_button = 2131296523;
	public static final int dropdown_menu = 2131296533;
	public static final int edit_query = 2131296553;
	public static final int end = 2131296557;
	public static final int expand_activities_button = 2131296570;
	public static final int expanded_menu = 2131296573;
	public static final int fade = 2131296574;
	public static final int fill = 2131296575;
	public static final int filled = 2131296578;
	public static final int filter_chip = 2131296579;
	public static final int fixed = 2131296581;
	public static final int forever = 2131296582;
	public static final int ghost_view = 2131296584;
	public static final int ghost_view_holder = 2131296585;
	public static final int group_divider = 2131296589;
	public static final int home = 2131296596;
	/**
	 * icon is a blank final set to 2131296601, one below icon_group. It is not a constant
	 * expression, so it cannot be a switch case label, while icon_group can.
	 */
	public static final int icon;
	public static final int icon_group = 2131296602;
	public static final int image = 2131296606;
	public static final int info = 2131296607;
	public static final int italic = 2131296621;
	public static final int item_touch_helper_previous_elevation = 2131296622;
	public static final int labeled = 2131296627;
	public static final int largeLabel;
	public static final int left = 2131296632;
	public static final int line1 = 2131296634;
	public static final int line3 = 2131296635;
	/**
	 * listMode precedes list_item because the upper-case M has a lower character code than the
	 * underscore.
	 */
	public static final int listMode = 2131296636;
	public static final int list_item = 2131296637;
	public static final int masked = 2131296663;
	public static final int message = 2131296678;
	public static final int mini = 2131296681;
	/**
	 * month_grid through month_title take 2131296682 to 2131296687. Among them,
	 * month_navigation_bar is the only field with an initializer. The next run, 2131296690 to
	 * 2131296700, mixes both kinds of field again.
	 */
	public static final int month_grid;
	public static final int month_navigation_bar = 2131296683;
	public static final int month_navigation_fragment_toggle;
	public static final int month_navigation_next;
	public static final int month_navigation_previous;
	public static final int month_title;
	public static final int mtrl_calendar_day_selector_frame;
	public static final int mtrl_calendar_days_of_week;
	public static final int mtrl_calendar_frame = 2131296692;
	public static final int mtrl_calendar_main_pane = 2131296693;
	public static final int mtrl_calendar_months;
	public static final int mtrl_calendar_selection_frame = 2131296695;
	public static final int mtrl_calendar_text_input_frame = 2131296696;
	public static final int mtrl_calendar_year_selector_frame;
	public static final int mtrl_card_checked_layer_id;
	public static final int mtrl_child_content_container;
	public static final int mtrl_internal_children_alpha_tag;
	public static final int mtrl_picker_fullscreen = 2131296701;
	public static final int mtrl_picker_header = 2131296702;
	public static final int mtrl_picker_header_selection_text = 2131296703;
	public static final int mtrl_picker_header_title_and_selection = 2131296704;
	public static final int mtrl_picker_header_toggle = 2131296705;
	public static final int mtrl_picker_text_input_date = 2131296706;
	public static final int mtrl_picker_text_input_range_end = 2131296707;
	public static final int mtrl_picker_text_input_range_start = 2131296708;
	public static final int mtrl_picker_title_text = 2131296709;
	public static final int multiply = 2131296710;
	public static final int navigation_header_container = 2131296713;
	public static final int none = 2131296735;
	public static final int normal = 2131296736;
	public static final int notification_background = 2131296737;
	public static final int notification_main_column = 2131296738;
	public static final int notification_main_column_container = 2131296739;
	public static final int off = 2131296741;
	public static final int on = 2131296743;
	public static final int outline = 2131296750;
	public static final int parallax = 2131296753;
	public static final int parentPanel = 2131296755;
	public static final int parent_matrix = 2131296756;
	public static final int password_toggle = 2131296757;
	public static final int pin = 2131296778;
	public static final int progress_circular = 2131296789;
	public static final int progress_horizontal = 2131296790;
	public static final int radio = 2131296800;
	public static final int right = 2131296805;
	public static final int right_icon = 2131296806;
	public static final int right_side = 2131296807;
	public static final int rounded = 2131296810;
	public static final int save_non_transition_alpha = 2131296816;
	public static final int save_overlay_view = 2131296817;
	public static final int scale = 2131296818;
	public static final int screen = 2131296826;
	/**
	 * scrollView precedes scrollable, 2131296831 then 2131296832, because the upper-case V sorts
	 * before the lower-case a.
	 */
	public static final int scrollIndicatorDown = 2131296829;
	public static final int scrollIndicatorUp = 2131296830;
	public static final int scrollView = 2131296831;
	public static final int scrollable = 2131296832;
	public static final int search_badge = 2131296833;
	public static final int search_bar = 2131296834;
	public static final int search_button = 2131296835;
	public static final int search_close_btn = 2131296836;
	public static final int search_edit_frame = 2131296837;
	public static final int search_go_btn = 2131296838;
	public static final int search_mag_icon = 2131296839;
	public static final int search_plate = 2131296840;
	public static final int search_src_text = 2131296841;
	public static final int search_voice_btn = 2131296842;
	public static final int select_dialog_listview = 2131296846;
	public static final int selected = 2131296847;
	public static final int shortcut = 2131296855;
	public static final int slide = 2131296893;
	/**
	 * smallLabel, snackbar_action and snackbar_text are blank finals with the consecutive values
	 * 2131296895 to 2131296897. They sit between slide at 2131296893 and spacer at 2131296900.
	 */
	public static final int smallLabel;
	public static final int snackbar_action;
	public static final int snackbar_text;
	public static final int spacer = 2131296900;
	public static final int split_action_bar = 2131296905;
	public static final int src_atop = 2131296908;
	public static final int src_in = 2131296909;
	public static final int src_over = 2131296910;
	public static final int start = 2131296914;
	public static final int stretch = 2131296918;
	public static final int submenuarrow = 2131296919;
	public static final int submit_area = 2131296920;
	public static final int tabMode = 2131296922;
	/**
	 * The eight tag_ names take the consecutive values 2131296923 to 2131296930.
	 */
	public static final int tag_accessibility_actions = 2131296923;
	public static final int tag_accessibility_clickable_spans = 2131296924;
	public static final int tag_accessibility_heading = 2131296925;
	public static final int tag_accessibility_pane_title = 2131296926;
	public static final int tag_screen_reader_focusable = 2131296927;
	public static final int tag_transition_group = 2131296928;
	public static final int tag_unhandled_key_event_manager = 2131296929;
	public static final int tag_unhandled_key_listeners = 2131296930;

	public static final int test_checkbox_android_button_tint = 2131296932;
	public static final int test_checkbox_app_button_tint = 2131296933;
	/**
	 * text, text2, textSpacerNoButtons, textSpacerNoTitle and text_input_end_icon show how a
	 * name's next character decides order. The end of the name comes first, then a digit, then an
	 * upper-case letter, then the underscore. textinput_counter comes after them all.
	 */
	public static final int text = 2131296934;
	public static final int text2 = 2131296935;
	public static final int textSpacerNoButtons = 2131296937;
	public static final int textSpacerNoTitle = 2131296938;
	public static final int text_input_end_icon = 2131296941;
	public static final int text_input_start_icon = 2131296942;
	/**
	 * These three blank finals are set to 2131296943 through 2131296945, directly after
	 * text_input_start_icon at 2131296942.
	 */
	public static final int textinput_counter;
	public static final int textinput_error;
	public static final int textinput_helper_text;

	public static final int time = 2131296973;
	public static final int title = 2131296975;
	public static final int titleDividerNoCustom = 2131296976;
	public static final int title_template = 2131296978;
	public static final int top = 2131296979;
	public static final int topPanel = 2131296980;
	public static final int touch_outside = 2131296984;
	public static final int transition_current_scene = 2131296985;
	public static final int transition_layout_save = 2131296986;
	public static final int transition_position = 2131296987;
	public static final int transition_scene_layoutid_cache = 2131296988;
	public static final int transition_transform = 2131296989;
	public static final int unchecked = 2131296998;
	public static final int uniform = 2131296999;
	public static final int unlabeled = 2131297000;
	public static final int up = 2131297001;
	/**
	 * view_offset_helper is a blank final set to 2131297029, one below visible.
	 */
	public static final int view_offset_helper;
	public static final int visible = 2131297030;

	/**
	 * wrap_content holds the largest value here, 2131297048.
	 */
	public static final int wrap_content = 2131297048;

	static {
		// This block runs once, when the class is first initialized. The compiler rejects a blank
		// final that is left unassigned or assigned twice, so each blank final declared above has
		// exactly one line here.
		cancel_button = 2131296439;
		confirm_button = 2131296462;
		design_menu_item_action_area_stub = 2131296500;
		design_menu_item_text = 2131296501;
		icon = 2131296601;
		largeLabel = 2131296628;
		month_grid = 2131296682;
		month_navigation_fragment_toggle = 2131296684;
		month_navigation_next = 2131296685;
		month_navigation_previous = 2131296686;
		month_title = 2131296687;
		mtrl_calendar_day_selector_frame = 2131296690;
		mtrl_calendar_days_of_week = 2131296691;
		mtrl_calendar_months = 2131296694;
		mtrl_calendar_year_selector_frame = 2131296697;
		mtrl_card_checked_layer_id = 2131296698;
		mtrl_child_content_container = 2131296699;
		mtrl_internal_children_alpha_tag = 2131296700;
		smallLabel = 2131296895;
		snackbar_action = 2131296896;
		snackbar_text = 2131296897;
		textinput_counter = 2131296943;
		textinput_error = 2131296944;
		textinput_helper_text = 2131296945;
		view_offset_helper = 2131297029;
	}
}
