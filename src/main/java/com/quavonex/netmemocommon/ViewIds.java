/*
 * Mirrors view ids from R as public constants: the app's buttons, labels, layouts and menu items,
 * and ids with generic names such as home, title and search_button. Each field holds the integer
 * that findViewById and MenuItem.getItemId work with, so comparing a clicked view's getId() with a
 * field here is the same as comparing with R.id. Every initializer names an R field, so removing
 * an id from all resources breaks compilation here.
 */
package com.quavonex.netmemocommon;

public final class ViewIds {

    /**
     * An id can be declared in several layouts, and findViewById only searches the hierarchy it is
     * called on, so the same id on two screens does not clash.
     */
    public final static int info_field_to = R.id.info_field_to;

    public final static int action_menu_divider = R.id.action_menu_divider;
    public final static int action_menu_presenter = R.id.action_menu_presenter;
    public final static int activity_chooser_view_content = R.id.activity_chooser_view_content;
    public final static int action_bar_activity_content = R.id.action_bar_activity_content;
    /**
     * buttonrecord is a single id shared by any layout that declares it; which listener it gets is
     * decided where the view is found, not here.
     */
    public final static int buttonrecord = R.id.buttonrecord;

    /**
     * Layout ids are the same kind of integer as widget ids, and findViewById on one returns the
     * container view.
     */
    public final static int main_layout = R.id.main_layout;
    public final static int recordingprogress = R.id.recordingprogress;
    public final static int label_intro_play_button = R.id.label_intro_play_button;
    public final static int label_intro_closebutton = R.id.label_intro_closebutton;
    public final static int layout_upgrade_notification_netmemo_scrollview = R.id.layout_upgrade_notification_netmemo_scrollview;
    public final static int layout_upgrade_notification_netmemoplus_scrollview = R.id.layout_upgrade_notification_netmemoplus_scrollview;
    /**
     * The numbered section and heading ids are distinct fields; a new section in a layout needs a
     * field here only if code must reach it through this class.
     */
    public final static int layout_upgrade_notification_section1 = R.id.layout_upgrade_notification_section1;
    public final static int layout_upgrade_notification_section2 = R.id.layout_upgrade_notification_section2;
    public final static int layout_upgrade_notification_section3 = R.id.layout_upgrade_notification_section3;
    public final static int layout_upgrade_notification_section4 = R.id.layout_upgrade_notification_section4;
    public final static int layout_upgrade_notification_upgrade_button = R.id.layout_upgrade_notification_upgrade_button;
    public final static int layout_upgrade_notification_exitbutton = R.id.layout_upgrade_notification_exitbutton;
    public final static int label_error = R.id.label_error;
    public final static int exitbutton = R.id.exitbutton;
    public final static int button_dropbox = R.id.button_dropbox;
    public final static int textview_description = R.id.textview_description;
    public final static int shortcut_configurator_button_main_email = R.id.shortcut_configurator_button_main_email;
    public final static int shortcut_configurator_button_main_dropbox = R.id.shortcut_configurator_button_main_dropbox;
    /**
     * label_tip is a plain id; the tip click handler in this package calls openUpgradePage, but
     * this class binds no listener to any view.
     */
    public final static int label_tip = R.id.label_tip;
    public final static int home_button_prefs = R.id.home_button_prefs;
    /**
     * adView_main and adView_recording are two ids, so each screen's view is found separately.
     */
    public final static int adView_main = R.id.adView_main;
    public final static int presstostopandsend = R.id.presstostopandsend;
    public final static int presstopauseresume = R.id.presstopauseresume;
    public final static int presstodiscard = R.id.presstodiscard;
    public final static int prefs = R.id.prefs;
    public final static int recording_timer = R.id.recording_timer;
    public final static int adView_recording = R.id.adView_recording;
    public final static int label_tipsandtrickslogo = R.id.label_tipsandtrickslogo;
    public final static int label_tipsandtricks = R.id.label_tipsandtricks;
    public final static int label_closetipsandtricksbutton = R.id.label_closetipsandtricksbutton;
    public final static int button_close_dropbox_authentication = R.id.button_close_dropbox_authentication;
    /**
     * A menu item's getItemId returns its R.id value, so these fields identify options menu
     * choices. They work as switch labels only if the R fields they copy are compile-time
     * constants; otherwise compare with if statements.
     */
    public final static int menu_options_prefs = R.id.menu_options_prefs;
    public final static int menu_options_tipsandtricks = R.id.menu_options_tipsandtricks;
    public final static int menu_options_feedback = R.id.menu_options_feedback;
    public final static int menu_options_exit = R.id.menu_options_exit;

    /**
     * Names from here down are generic, such as always, never, end and up; they share one R.id
     * namespace, so any resource declaring the same name maps to the same id rather than a new
     * one.
     */
    public final static int action_bar = R.id.action_bar;
    public final static int action_bar_container = R.id.action_bar_container;
    public final static int action_bar_overlay_layout = R.id.action_bar_overlay_layout;
    public final static int action_bar_root = R.id.action_bar_root;
    public final static int action_bar_subtitle = R.id.action_bar_subtitle;
    public final static int action_bar_title = R.id.action_bar_title;
    public final static int action_context_bar = R.id.action_context_bar;
    public final static int action_mode_close_button = R.id.action_mode_close_button;
    public final static int always = R.id.always;
    public final static int beginning = R.id.beginning;
    public final static int checkbox = R.id.checkbox;
    public final static int collapseActionView = R.id.collapseActionView;
    public final static int default_activity_button = R.id.default_activity_button;
    public final static int dialog = R.id.dialog;
    public final static int disableHome = R.id.disableHome;
    public final static int dropdown = R.id.dropdown;
    public final static int edit_query = R.id.edit_query;
    public final static int end = R.id.end;
    public final static int expand_activities_button = R.id.expand_activities_button;
    public final static int expanded_menu = R.id.expanded_menu;
    public final static int home = R.id.home;
    public final static int homeAsUp = R.id.homeAsUp;
    public final static int icon = R.id.icon;
    public final static int ifRoom = R.id.ifRoom;
    public final static int image = R.id.image;
    /**
     * Entries here run roughly alphabetically, and position in the list has no effect on any
     * value.
     */
    public final static int image_youtube = R.id.image_youtube;
    public final static int label_dropbox_authentication_scrollview = R.id.label_dropbox_authentication_scrollview;
    public final static int label_errordialog_scrollview = R.id.label_errordialog_scrollview;
    public final static int label_intro_text = R.id.label_intro_text;
    public final static int label_introdialog_scrollview = R.id.label_introdialog_scrollview;
    public final static int label_tipsandtricks_scrollview = R.id.label_tipsandtricks_scrollview;
    public final static int label_why_upgrade_closebutton = R.id.label_why_upgrade_closebutton;
    public final static int label_why_upgrade_upgrade_button = R.id.label_why_upgrade_upgrade_button;
    public final static int layout_upgrade_notification_heading1 = R.id.layout_upgrade_notification_heading1;
    public final static int layout_upgrade_notification_heading1_2 = R.id.layout_upgrade_notification_heading1_2;
    public final static int layout_upgrade_notification_heading2 = R.id.layout_upgrade_notification_heading2;
    public final static int layout_upgrade_notification_heading3 = R.id.layout_upgrade_notification_heading3;
    public final static int listMode = R.id.listMode;
    public final static int list_item = R.id.list_item;
    /**
     * main_recording_layout and main_layout are separate ids for two layouts, each found with
     * findViewById like any other view.
     */
    public final static int main_recording_layout = R.id.main_recording_layout;
    public final static int middle = R.id.middle;
    public final static int never = R.id.never;
    public final static int none = R.id.none;
    public final static int normal = R.id.normal;
    /**
     * progress_circular and progress_horizontal are distinct from each other and from
     * recordingprogress above, so each progress view is looked up under its own field.
     */
    public final static int progress_circular = R.id.progress_circular;
    public final static int progress_horizontal = R.id.progress_horizontal;
    public final static int radio = R.id.radio;
    /**
     * The search_ ids are separate fields for each part of the search layout, each found by its
     * own findViewById call.
     */
    public final static int search_badge = R.id.search_badge;
    public final static int search_bar = R.id.search_bar;
    public final static int search_button = R.id.search_button;
    public final static int search_close_btn = R.id.search_close_btn;
    public final static int search_edit_frame = R.id.search_edit_frame;
    public final static int search_go_btn = R.id.search_go_btn;
    public final static int search_mag_icon = R.id.search_mag_icon;
    public final static int search_plate = R.id.search_plate;
    public final static int search_src_text = R.id.search_src_text;
    public final static int search_voice_btn = R.id.search_voice_btn;
    public final static int shortcut = R.id.shortcut;
    public final static int shortcut_configurator_main_heading1 = R.id.shortcut_configurator_main_heading1;
    public final static int shortcut_configurator_main_introtext = R.id.shortcut_configurator_main_introtext;
    public final static int showCustom = R.id.showCustom;
    public final static int showHome = R.id.showHome;
    public final static int showTitle = R.id.showTitle;
    public final static int split_action_bar = R.id.split_action_bar;
    public final static int submit_area = R.id.submit_area;
    public final static int tabMode = R.id.tabMode;
    public final static int title = R.id.title;
    public final static int top_action_bar = R.id.top_action_bar;
    public final static int up = R.id.up;
    public final static int useLogo = R.id.useLogo;
    public final static int withText = R.id.withText;

}
