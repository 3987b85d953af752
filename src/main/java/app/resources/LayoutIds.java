/*
 * Holds integer identifiers for layout resources as static final int fields, in the same two
 * forms: inline compile-time constants that javac copies into callers, and blank finals that the
 * static block assigns when the class initializes. The 28 abc_ names cover 2131427328 to
 * 2131427355, one apart in alphabetical order, and the other names sit in short runs above that.
 */
package app.resources;

public final class LayoutIds
{
	static public final int abc_action_bar_title_item;

	/**
	 * This inline 2131427329 sits between the static-block values 2131427328 and 2131427330, so it
	 * can be a switch case label while its neighbours cannot.
	 */
	static public final int abc_action_bar_up_container = 2131427329;

	static public final int abc_action_menu_item_layout;

	static public final int abc_action_menu_layout;

	static public final int abc_action_mode_bar = 2131427332;

	static public final int abc_action_mode_close_item_material;

	/**
	 * Five inline constants in a row, 2131427334 to 2131427338.
	 */
	static public final int abc_activity_chooser_view = 2131427334;

	static public final int abc_activity_chooser_view_list_item = 2131427335;

	static public final int abc_alert_dialog_button_bar_material = 2131427336;

	static public final int abc_alert_dialog_material = 2131427337;

	static public final int abc_alert_dialog_title_material = 2131427338;

	static public final int abc_cascading_menu_item_layout;

	static public final int abc_dialog_title_material;

	static public final int abc_expanded_menu_layout;

	static public final int abc_list_menu_item_checkbox;

	static public final int abc_list_menu_item_icon;

	static public final int abc_list_menu_item_layout;

	static public final int abc_list_menu_item_radio;

	static public final int abc_popup_menu_header_item_layout;

	static public final int abc_popup_menu_item_layout;

	static public final int abc_screen_content_include = 2131427348;

	static public final int abc_screen_simple;

	static public final int abc_screen_simple_overlay_action_mode;

	static public final int abc_screen_toolbar;

	static public final int abc_search_dropdown_item_icons_2line;

	static public final int abc_search_view;

	/**
	 * This inline 2131427354 fills the slot between the blank finals abc_search_view and
	 * abc_tooltip.
	 */
	static public final int abc_select_dialog_material = 2131427354;

	static public final int abc_tooltip;

	/**
	 * The values jump from 2131427355 to 2131427370. The notification and select_dialog names that
	 * follow come in runs of two or three, with gaps between them.
	 */
	static public final int custom_dialog = 2131427370;

	static public final int notification_action = 2131427429;

	static public final int notification_action_tombstone = 2131427430;

	static public final int notification_template_custom_big = 2131427437;

	static public final int notification_template_icon_group = 2131427438;

	static public final int notification_template_part_chronometer = 2131427442;

	static public final int notification_template_part_time = 2131427443;

	static public final int select_dialog_item_material = 2131427460;

	static public final int select_dialog_multichoice_material = 2131427461;

	static public final int select_dialog_singlechoice_material = 2131427462;

	/**
	 * This blank final gets 2131427463, one past select_dialog_singlechoice_material, so it
	 * continues that group rather than the abc_ run.
	 */
	static public final int support_simple_spinner_dropdown_item;

	/**
	 * This block assigns the 20 blank finals once, on class initialization. Each one needs exactly
	 * one assignment here or compilation fails.
	 */
	static
	{
		abc_action_bar_title_item = 2131427328;
		abc_action_menu_item_layout = 2131427330;
		abc_action_menu_layout = 2131427331;
		abc_action_mode_close_item_material = 2131427333;
		abc_cascading_menu_item_layout = 2131427339;
		abc_dialog_title_material = 2131427340;
		abc_expanded_menu_layout = 2131427341;
		abc_list_menu_item_checkbox = 2131427342;
		abc_list_menu_item_icon = 2131427343;
		abc_list_menu_item_layout = 2131427344;
		abc_list_menu_item_radio = 2131427345;
		abc_popup_menu_header_item_layout = 2131427346;
		abc_popup_menu_item_layout = 2131427347;
		abc_screen_simple = 2131427349;
		abc_screen_simple_overlay_action_mode = 2131427350;
		abc_screen_toolbar = 2131427351;
		abc_search_dropdown_item_icons_2line = 2131427352;
		abc_search_view = 2131427353;
		abc_tooltip = 2131427355;
		support_simple_spinner_dropdown_item = 2131427463;
	}

}
