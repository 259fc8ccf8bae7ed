/*
 * Holds integer id constants for views, one per name. Each is a static final int set from a
 * literal, so it is a compile-time constant: a class that uses it gets the value copied in when
 * that class is compiled, and the constant can serve as a switch case label. Every value here
 * starts with 0x7f09, while every DrawableIds value starts with 0x7f08, so the two tables never
 * share a number.
 */
package com.britera.customcalendar;

/**
 * The class declares no constructor and no methods; its only members are these constants, read
 * statically as ViewIds.name.
 */
public final class ViewIds {
    /**
     * The constants run in ascending value order with gaps, so a new value can be checked for a
     * clash against its neighbours; when reading logs, action_bar, 0x7f09001c, prints as
     * 2131296284 in decimal.
     */
    public static final int action_bar = 0x7f09001c;
    public static final int action_bar_activity_content = 0x7f09001d;
    public static final int action_bar_container = 0x7f09001e;
    public static final int action_bar_root = 0x7f09001f;
    public static final int action_bar_spinner = 0x7f090020;
    public static final int action_bar_subtitle = 0x7f090021;
    public static final int action_bar_title = 0x7f090022;
    public static final int action_container = 0x7f090023;
    public static final int action_context_bar = 0x7f090024;
    /**
     * Values skip here from 0x7f090024 to 0x7f090026; no constant in this table takes a number in
     * any gap, and no two constants share a value.
     */
    public static final int action_divider = 0x7f090026;
    public static final int action_image = 0x7f090028;
    public static final int action_menu_divider = 0x7f090029;
    public static final int action_menu_presenter = 0x7f09002a;
    public static final int action_mode_bar = 0x7f09002b;
    public static final int action_mode_bar_stub = 0x7f09002c;
    public static final int action_mode_close_button = 0x7f09002d;
    public static final int action_text = 0x7f09002f;
    public static final int actions = 0x7f090031;
    public static final int activity_chooser_view_content = 0x7f090035;
    public static final int add = 0x7f090039;
    public static final int alertTitle = 0x7f090079;
    public static final int async = 0x7f0900c7;
    public static final int blocking = 0x7f090104;
    public static final int bottom = 0x7f090106;
    public static final int buttonPanel = 0x7f09011c;
    public static final int checkbox = 0x7f090161;
    public static final int chronometer = 0x7f090164;
    public static final int content = 0x7f0901d2;
    public static final int contentPanel = 0x7f0901d3;
    public static final int custom = 0x7f090206;
    public static final int customPanel = 0x7f090208;
    /**
     * These ids are plain ints, like the ones in com.britera.holograph.DrawableIds, so the compiler
     * will not reject a drawable id passed where a view id is expected.
     */
    public static final int dateTitle = 0x7f09021a;
    public static final int daysContainer = 0x7f090228;
    public static final int decor_content_parent = 0x7f090237;
    public static final int default_activity_button = 0x7f090238;
    public static final int edit_query = 0x7f0902a6;
    public static final int end = 0x7f0902b5;
    public static final int expand_activities_button = 0x7f0902e6;
    public static final int expanded_menu = 0x7f0902e9;
    public static final int forever = 0x7f090327;
    public static final int group_divider = 0x7f090355;
    public static final int home = 0x7f09036e;
    public static final int icon = 0x7f090387;
    public static final int icon_group = 0x7f090388;
    public static final int image = 0x7f09038c;
    public static final int info = 0x7f09039e;
    public static final int italic = 0x7f0903a8;
    public static final int left = 0x7f0903cc;
    public static final int leftButton = 0x7f0903cd;
    /**
     * line1 and line3 hold adjacent values, 0x7f0903d9 and 0x7f0903da, so the name suffixes say
     * nothing about how far apart the values are.
     */
    public static final int line1 = 0x7f0903d9;
    public static final int line3 = 0x7f0903da;
    public static final int listMode = 0x7f0903dd;
    public static final int list_item = 0x7f0903de;
    public static final int message = 0x7f090415;
    public static final int multiply = 0x7f090442;
    public static final int none = 0x7f090485;
    public static final int normal = 0x7f090486;
    public static final int notification_background = 0x7f090492;
    public static final int notification_main_column = 0x7f090494;
    public static final int notification_main_column_container = 0x7f090495;
    public static final int parentPanel = 0x7f0904e7;
    public static final int progress_circular = 0x7f090547;
    public static final int progress_horizontal = 0x7f090548;
    public static final int radio = 0x7f09055e;
    public static final int right = 0x7f0905b7;
    public static final int rightButton = 0x7f0905b9;
    public static final int right_icon = 0x7f0905bd;
    public static final int right_side = 0x7f0905be;
    public static final int screen = 0x7f0905ea;
    public static final int scrollIndicatorDown = 0x7f0905ec;
    public static final int scrollIndicatorUp = 0x7f0905ed;
    public static final int scrollView = 0x7f0905ee;
    public static final int search_badge = 0x7f0905f4;
    public static final int search_bar = 0x7f0905f5;
    public static final int search_button = 0x7f0905f6;
    public static final int search_close_btn = 0x7f0905f7;
    public static final int search_edit_frame = 0x7f0905f8;
    public static final int search_go_btn = 0x7f0905f9;
    public static final int search_mag_icon = 0x7f0905fa;
    public static final int search_plate = 0x7f0905fb;
    public static final int search_src_text = 0x7f0905fc;
    public static final int search_voice_btn = 0x7f0905fe;
    public static final int select_dialog_listview = 0x7f090624;
    public static final int shortcut = 0x7f090662;
    public static final int spacer = 0x7f090692;
    public static final int split_action_bar = 0x7f090699;
    /**
     * src_atop, src_in and src_over take three consecutive values, 0x7f09069c through 0x7f09069e.
     */
    public static final int src_atop = 0x7f09069c;
    public static final int src_in = 0x7f09069d;
    public static final int src_over = 0x7f09069e;
    public static final int start = 0x7f0906b2;
    public static final int submenuarrow = 0x7f090713;
    public static final int submit_area = 0x7f090715;
    public static final int tabMode = 0x7f09072d;
    public static final int tag_transition_group = 0x7f09072f;
    public static final int tag_unhandled_key_event_manager = 0x7f090730;
    public static final int tag_unhandled_key_listeners = 0x7f090731;
    public static final int text = 0x7f09073d;
    public static final int text2 = 0x7f09073e;
    public static final int textSpacerNoButtons = 0x7f090741;
    public static final int textSpacerNoTitle = 0x7f090742;
    public static final int time = 0x7f09075f;
    public static final int title = 0x7f090767;
    public static final int titleDividerNoCustom = 0x7f090768;
    /**
     * Ascending order breaks here: title_template, 0x7f090770, comes before titleLayout,
     * 0x7f09076a, which is 6 lower, so a search by value cannot stop at the first larger number it
     * meets.
     */
    public static final int title_template = 0x7f090770;
    public static final int titleLayout = 0x7f09076a;
    public static final int top = 0x7f09078a;
    public static final int topPanel = 0x7f09078c;
    public static final int uniform = 0x7f0907ec;
    public static final int up = 0x7f0907ef;
    public static final int weekLayout = 0x7f09083a;
    /**
     * wrap_content holds the largest value, 0x7f090854; a constant added below it keeps the
     * ascending order only if its value is higher, and it must not repeat any value above.
     */
    public static final int wrap_content = 0x7f090854;
}
