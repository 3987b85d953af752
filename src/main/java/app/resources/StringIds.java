package app.resources;

/**
 * String resource identifiers
 */
public final class StringIds
{

    /**
     * Description for the Up button in the action bar.
     */
    static public final int abc_action_bar_up_description;

    /**
     * Description of the Home button in the action bar.
     */
    static public final int abc_action_bar_home_description = 2131755011;

    /**
     * Description of the overflow button in the action bar.
     */
    static public final int abc_action_menu_overflow_description = 2131755013;

    /**
     * Text shown in the action mode Done button.
     */
    static public final int abc_action_mode_done = 2131755014;

    /**
     * Activity chooser view see all apps.
     */
    static public final int abc_activity_chooser_view_see_all = 2131755015;

    /**
     * Title for choosing an application in the activity chooser view.
     */
    static public final int abc_activitychooserview_choose_application = 2131755016;

    /**
     * Capitalized version of the "off" text.
     */
    static public final int abc_capital_off = 2131755017;

    /**
     * Capitalized version of the "on" text.
     */
    static public final int abc_capital_on = 2131755018;

    /**
     * Content description for the Search button.
     */
    static public final int abc_searchview_description_search;

    /**
     * Search edit text field hint text.
     */
    static public final int abc_search_hint = 2131755029;

    /**
     * Content description for the Clear query button.
     */
    static public final int abc_searchview_description_clear = 2131755030;

    /**
     * Content description for the search query.
     */
    static public final int abc_searchview_description_query = 2131755031;

    /**
     * Content description for the Submit search button.
     */
    static public final int abc_searchview_description_submit = 2131755033;

    /**
     * Content description for the Voice button.
     */
    static public final int abc_searchview_description_voice = 2131755034;

    /**
     * Text label for Share action.
     */
    static public final int abc_shareactionprovider_share_with = 2131755035;

    /**
     * Text label for Share action for specific application.
     */
    static public final int abc_shareactionprovider_share_with_application = 2131755036;

    /**
     * Description of the collapse button in the toolbar.
     */
    static public final int abc_toolbar_collapse_description = 2131755037;

    /**
     * Title of the search menu.
     */
    static public final int search_menu_title = 2131755319;

    /**
     * Overflow separator for notification additional information
     */
    static public final int status_bar_notification_info_overflow = 2131755331;

    /**
     * "ALT" modifier key
     */
    static public final int abc_menu_alt_shortcut_label;

    /**
     * Ctrl modifier key for key chords
     */
    static public final int abc_menu_ctrl_shortcut_label;

    /**
     * "Delete" key
     */
    static public final int abc_menu_delete_shortcut_label;

    /**
     * "ENTER" key
     */
    static public final int abc_menu_enter_shortcut_label;

    /**
     * Function modifier key (fn) for key chords
     */
    static public final int abc_menu_function_shortcut_label;

    /**
     * Meta modifier key for key chords
     */
    static public final int abc_menu_meta_shortcut_label;

    /**
     * Shift modifier key for key chords
     */
    static public final int abc_menu_shift_shortcut_label;

    /**
     * "SPACE" key
     */
    static public final int abc_menu_space_shortcut_label;

    /**
     * Symbol modifier key for key chords
     */
    static public final int abc_menu_sym_shortcut_label;

    /**
     * Prepended before keyboard shortcuts
     */
    static public final int abc_prepend_shortcut_label;

    /**
     * Assigns the fields that were declared without a value. Those fields are not constants, so
     * only the fields initialized in place can serve as switch labels or annotation values.
     */
    static
    {
        // 2131755012 falls between the Home description at 2131755011 and the overflow description
        // at 2131755013. Values follow the sorted field names, not the declaration order above.
        abc_action_bar_up_description = 2131755012;
        // The shortcut labels take the consecutive values 2131755019 through 2131755027, and the
        // prepend label follows at 2131755028.
        abc_menu_alt_shortcut_label = 2131755019;
        abc_menu_ctrl_shortcut_label = 2131755020;
        abc_menu_delete_shortcut_label = 2131755021;
        abc_menu_enter_shortcut_label = 2131755022;
        abc_menu_function_shortcut_label = 2131755023;
        abc_menu_meta_shortcut_label = 2131755024;
        abc_menu_shift_shortcut_label = 2131755025;
        abc_menu_space_shortcut_label = 2131755026;
        abc_menu_sym_shortcut_label = 2131755027;
        abc_prepend_shortcut_label = 2131755028;
        // Every value in this class is distinct. This one fills the slot between the query
        // description at 2131755031 and the submit description at 2131755033.
        abc_searchview_description_search = 2131755032;
    }

}
