/*
 * Holds integer identifiers for drawable resources as public static final int fields, one per
 * name, with no methods. Some fields get their value in the declaration and others are blank
 * finals that the static block at the end fills in. The two forms read the same but behave
 * differently: initialized fields are compile-time constants that javac copies into every caller,
 * while blank finals are loaded at run time after the class initializes. The 86 abc_ names take
 * the consecutive values 2131165191 to 2131165276 in alphabetical order, split between the two
 * forms, and the later names sit in separate runs with gaps.
 */
package app.resources;

/**
 * The class declares no instance fields, so the identifiers are only reached through the class
 * name.
 */
public final class DrawableIds
{
	/**
	 * This field has no initializer, so it is not a constant variable. The static block assigns it
	 * 2131165191, the lowest value in the abc_ run.
	 */
	static public final int abc_ab_share_pack_mtrl_alpha;

	/**
	 * Because it has an initializer, javac copies 2131165192 into each class that reads it, so a
	 * change here reaches only callers that are recompiled. It sits between the static-block
	 * values 2131165191 and 2131165193.
	 */
	static public final int abc_action_bar_item_background_material = 2131165192;

	/**
	 * This blank final and the next two take 2131165193, 2131165194 and 2131165195 from the static
	 * block, in declaration order.
	 */
	static public final int abc_btn_borderless_material;

	static public final int abc_btn_check_material;

	static public final int abc_btn_check_material_anim;

	/**
	 * The inline values 2131165196 and 2131165197 fill the gap between abc_btn_check_material_anim
	 * and abc_btn_colored_material.
	 */
	static public final int abc_btn_check_to_on_mtrl_000 = 2131165196;

	static public final int abc_btn_check_to_on_mtrl_015 = 2131165197;

	static public final int abc_btn_colored_material;

	static public final int abc_btn_default_mtrl_shape;

	static public final int abc_btn_radio_material;

	static public final int abc_btn_radio_material_anim;

	/**
	 * These four inline constants run from 2131165202 to 2131165205. They can serve as switch case
	 * labels, while a blank final such as abc_btn_radio_material_anim cannot.
	 */
	static public final int abc_btn_radio_to_on_mtrl_000 = 2131165202;

	static public final int abc_btn_radio_to_on_mtrl_015 = 2131165203;

	static public final int abc_btn_switch_to_on_mtrl_00001 = 2131165204;

	static public final int abc_btn_switch_to_on_mtrl_00012 = 2131165205;

	/**
	 * These three blank finals take 2131165206 to 2131165208.
	 */
	static public final int abc_cab_background_internal_bg;

	static public final int abc_cab_background_top_material;

	static public final int abc_cab_background_top_mtrl_alpha;

	static public final int abc_control_background_material = 2131165209;

	static public final int abc_dialog_material_background;

	static public final int abc_edit_text_material;

	static public final int abc_ic_ab_back_material;

	static public final int abc_ic_arrow_drop_right_black_24dp = 2131165213;

	static public final int abc_ic_clear_material = 2131165214;

	static public final int abc_ic_commit_search_api_mtrl_alpha;

	static public final int abc_ic_go_search_api_material = 2131165216;

	static public final int abc_ic_menu_copy_mtrl_am_alpha;

	static public final int abc_ic_menu_cut_mtrl_alpha;

	static public final int abc_ic_menu_overflow_material = 2131165219;

	static public final int abc_ic_menu_paste_mtrl_am_alpha;

	static public final int abc_ic_menu_selectall_mtrl_alpha;

	static public final int abc_ic_menu_share_mtrl_alpha;

	/**
	 * From here to abc_list_divider_material, eleven inline constants run from 2131165223 to
	 * 2131165233 with no blank final between them.
	 */
	static public final int abc_ic_search_api_material = 2131165223;

	static public final int abc_ic_star_black_16dp = 2131165224;

	static public final int abc_ic_star_black_36dp = 2131165225;

	static public final int abc_ic_star_black_48dp = 2131165226;

	static public final int abc_ic_star_half_black_16dp = 2131165227;

	static public final int abc_ic_star_half_black_36dp = 2131165228;

	static public final int abc_ic_star_half_black_48dp = 2131165229;

	static public final int abc_ic_voice_search_api_material = 2131165230;

	static public final int abc_item_background_holo_dark = 2131165231;

	static public final int abc_item_background_holo_light = 2131165232;

	static public final int abc_list_divider_material = 2131165233;

	/**
	 * This blank final gets 2131165234 from the static block, between two inline runs.
	 */
	static public final int abc_list_divider_mtrl_alpha;

	static public final int abc_list_focused_holo = 2131165235;

	static public final int abc_list_longpressed_holo = 2131165236;

	static public final int abc_list_pressed_holo_dark = 2131165237;

	static public final int abc_list_pressed_holo_light = 2131165238;

	static public final int abc_list_selector_background_transition_holo_dark = 2131165239;

	static public final int abc_list_selector_background_transition_holo_light = 2131165240;

	static public final int abc_list_selector_disabled_holo_dark = 2131165241;

	static public final int abc_list_selector_disabled_holo_light = 2131165242;

	static public final int abc_list_selector_holo_dark = 2131165243;

	static public final int abc_list_selector_holo_light = 2131165244;

	/**
	 * From here to abc_ratingbar_small_material, five blank finals take 2131165245 to 2131165249.
	 */
	static public final int abc_menu_hardkey_panel_mtrl_mult;

	static public final int abc_popup_background_mtrl_mult;

	static public final int abc_ratingbar_indicator_material;

	static public final int abc_ratingbar_material;

	static public final int abc_ratingbar_small_material;

	static public final int abc_scrubber_control_off_mtrl_alpha = 2131165250;

	static public final int abc_scrubber_control_to_pressed_mtrl_000 = 2131165251;

	static public final int abc_scrubber_control_to_pressed_mtrl_005 = 2131165252;

	static public final int abc_scrubber_primary_mtrl_alpha = 2131165253;

	static public final int abc_scrubber_track_mtrl_alpha = 2131165254;

	/**
	 * From here to abc_tab_indicator_material, eight blank finals take 2131165255 to 2131165262.
	 */
	static public final int abc_seekbar_thumb_material;

	static public final int abc_seekbar_tick_mark_material;

	static public final int abc_seekbar_track_material;

	static public final int abc_spinner_mtrl_am_alpha;

	static public final int abc_spinner_textfield_background_material;

	static public final int abc_switch_thumb_material;

	static public final int abc_switch_track_mtrl_alpha;

	static public final int abc_tab_indicator_material;

	/**
	 * This inline 2131165263 sits between the static-block values 2131165262 and 2131165264.
	 */
	static public final int abc_tab_indicator_mtrl_alpha = 2131165263;

	static public final int abc_text_cursor_material;

	static public final int abc_text_select_handle_left_mtrl_dark;

	static public final int abc_text_select_handle_left_mtrl_light;

	static public final int abc_text_select_handle_middle_mtrl_dark;

	static public final int abc_text_select_handle_middle_mtrl_light;

	static public final int abc_text_select_handle_right_mtrl_dark;

	static public final int abc_text_select_handle_right_mtrl_light;

	static public final int abc_textfield_activated_mtrl_alpha;

	static public final int abc_textfield_default_mtrl_alpha;

	static public final int abc_textfield_search_activated_mtrl_alpha;

	static public final int abc_textfield_search_default_mtrl_alpha;

	static public final int abc_textfield_search_material;

	/**
	 * This is the last abc_ entry. Its value 2131165276 closes the run of 86 consecutive values
	 * that began at 2131165191.
	 */
	static public final int abc_vector_test = 2131165276;

	/**
	 * The btn_ group starts at 2131165282, and no field here holds 2131165277 to 2131165281, so
	 * code must not assume that neighbouring names differ by one.
	 */
	static public final int btn_checkbox_checked_mtrl = 2131165282;

	static public final int btn_checkbox_checked_to_unchecked_mtrl_animation = 2131165283;

	static public final int btn_checkbox_unchecked_mtrl = 2131165284;

	static public final int btn_checkbox_unchecked_to_checked_mtrl_animation = 2131165285;

	/**
	 * The values jump from 2131165285 to 2131165291, and these four radio fields then run up to
	 * 2131165294.
	 */
	static public final int btn_radio_off_mtrl = 2131165291;

	static public final int btn_radio_off_to_on_mtrl_animation = 2131165292;

	static public final int btn_radio_on_mtrl = 2131165293;

	static public final int btn_radio_on_to_off_mtrl_animation = 2131165294;

	/**
	 * This field and the eleven below it are inline constants from 2131165414 to 2131165425, one
	 * apart.
	 */
	static public final int notification_action_background = 2131165414;

	static public final int notification_bg = 2131165415;

	static public final int notification_bg_low = 2131165416;

	static public final int notification_bg_low_normal = 2131165417;

	static public final int notification_bg_low_pressed = 2131165418;

	static public final int notification_bg_normal = 2131165419;

	static public final int notification_bg_normal_pressed = 2131165420;

	static public final int notification_icon_background = 2131165421;

	static public final int notification_template_icon_bg = 2131165422;

	static public final int notification_template_icon_low_bg = 2131165423;

	static public final int notification_tile_bg = 2131165424;

	static public final int notify_panel_notification_icon_bg = 2131165425;

	/**
	 * These two tooltip fields take 2131165439 and 2131165440, well above the notification run.
	 */
	static public final int tooltip_frame_dark = 2131165439;

	static public final int tooltip_frame_light = 2131165440;

	/**
	 * This block runs once, when the class is initialized. The first read of any blank final here
	 * triggers that; reads of the inline constants alone do not, because javac resolves them at
	 * compile time. Java requires each blank final above to be assigned exactly once on this path,
	 * so a removed, duplicated or unmatched assignment fails to compile.
	 */
	static
	{
		// The assignments follow declaration order and their values rise with it. No value here
		// repeats an inline one above, so each name keeps its own number in the run.
		abc_ab_share_pack_mtrl_alpha = 2131165191;
		abc_btn_borderless_material = 2131165193;
		abc_btn_check_material = 2131165194;
		abc_btn_check_material_anim = 2131165195;
		abc_btn_colored_material = 2131165198;
		abc_btn_default_mtrl_shape = 2131165199;
		abc_btn_radio_material = 2131165200;
		abc_btn_radio_material_anim = 2131165201;
		abc_cab_background_internal_bg = 2131165206;
		abc_cab_background_top_material = 2131165207;
		abc_cab_background_top_mtrl_alpha = 2131165208;
		abc_dialog_material_background = 2131165210;
		abc_edit_text_material = 2131165211;
		abc_ic_ab_back_material = 2131165212;
		abc_ic_commit_search_api_mtrl_alpha = 2131165215;
		abc_ic_menu_copy_mtrl_am_alpha = 2131165217;
		abc_ic_menu_cut_mtrl_alpha = 2131165218;
		abc_ic_menu_paste_mtrl_am_alpha = 2131165220;
		abc_ic_menu_selectall_mtrl_alpha = 2131165221;
		abc_ic_menu_share_mtrl_alpha = 2131165222;
		abc_list_divider_mtrl_alpha = 2131165234;
		// Two ratingbar-adjacent blank finals here continue straight on from the five inline
		// scrubber values that end at 2131165254.
		abc_menu_hardkey_panel_mtrl_mult = 2131165245;
		abc_popup_background_mtrl_mult = 2131165246;
		abc_ratingbar_indicator_material = 2131165247;
		abc_ratingbar_material = 2131165248;
		abc_ratingbar_small_material = 2131165249;
		abc_seekbar_thumb_material = 2131165255;
		abc_seekbar_tick_mark_material = 2131165256;
		abc_seekbar_track_material = 2131165257;
		abc_spinner_mtrl_am_alpha = 2131165258;
		abc_spinner_textfield_background_material = 2131165259;
		abc_switch_thumb_material = 2131165260;
		abc_switch_track_mtrl_alpha = 2131165261;
		abc_tab_indicator_material = 2131165262;
		// The gap from 2131165262 to 2131165264 belongs to the inline
		// abc_tab_indicator_mtrl_alpha.
		abc_text_cursor_material = 2131165264;
		abc_text_select_handle_left_mtrl_dark = 2131165265;
		abc_text_select_handle_left_mtrl_light = 2131165266;
		abc_text_select_handle_middle_mtrl_dark = 2131165267;
		abc_text_select_handle_middle_mtrl_light = 2131165268;
		abc_text_select_handle_right_mtrl_dark = 2131165269;
		abc_text_select_handle_right_mtrl_light = 2131165270;
		abc_textfield_activated_mtrl_alpha = 2131165271;
		abc_textfield_default_mtrl_alpha = 2131165272;
		abc_textfield_search_activated_mtrl_alpha = 2131165273;
		abc_textfield_search_default_mtrl_alpha = 2131165274;
		// This is the last assignment, 2131165275. The next value, 2131165276, is the inline
		// abc_vector_test.
		abc_textfield_search_material = 2131165275;
	}

}
