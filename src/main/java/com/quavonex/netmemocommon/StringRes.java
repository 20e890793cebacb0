/*
 * Mirrors string resource ids from R as public constants, grouped by use: general defaults, Flurry
 * event names, preference keys, share texts, intro and upgrade texts and links, and the abc_
 * strings. Each field holds the resource id, not the text, and callers turn it into text with
 * getString, as the resume dialog listeners do for their Flurry event name. Because every
 * initializer names an R field, deleting or renaming the matching resource breaks compilation here
 * rather than failing at runtime.
 */
package com.quavonex.netmemocommon;

public final class StringRes {
	public final static int app_name = R.string.app_name;

	/**
	 * public static final and final static mean the same in Java, so the mixed modifier order
	 * across this class changes nothing.
	 */
	public static final int default_email_address = R.string.default_email_address;
	public static final int default_email_message = R.string.default_email_message;
	public static final int default_email_subject = R.string.default_email_subject;
	/**
	 * Default values here are ids too, so code that needs a fallback string must resolve them with
	 * getString before comparing them with other strings.
	 */
	public final static int default_recording_format = R.string.default_recording_format;
	public final static int default_shortcut_icon_color = R.string.default_shortcut_icon_color;
	public final static int dropb_app_k = R.string.dropb_app_k;
	public final static int dropb_app_s = R.string.dropb_app_s;
	public final static int dropbox_folder_name = R.string.dropbox_folder_name;
	/**
	 * Being resources, these values can differ between resource sets or qualifier folders, while
	 * the id field here stays the same.
	 */
	public final static int app_package_name = R.string.app_package_name;
	public final static int path_to_filestorage = R.string.path_to_filestorage;
	public final static int intro_video_link = R.string.intro_video_link;

	// Flurry related definitions
	public final static int flurry_id = R.string.flurry_id;
	/**
	 * Each flurry_event_id_ string becomes the event name passed to FlurryAgent.onEvent after
	 * getString, so editing the text in resources, not the field name, renames the logged event.
	 */
	public final static int flurry_event_id_shortcut_created = R.string.flurry_event_id_shortcut_created;
	public static final int flurry_event_id_sys_stop_recording_cause = R.string.flurry_event_id_sys_stop_recording_cause;
	/**
	 * Both resume dialog listeners log under this one name and tell the outcomes apart only by the
	 * value of their Resume dialog parameter.
	 */
	public static final int flurry_event_id_resume_dialog_result = R.string.flurry_event_id_resume_dialog_result;
	public static final int flurry_event_id_sys_start_recording_try_count = R.string.flurry_event_id_sys_start_recording_try_count;
	public static final int flurry_event_id_recording_statistics = R.string.flurry_event_id_recording_statistics;
	public static final int flurry_event_id_mode_of_operation = R.string.flurry_event_id_mode_of_operation;
	public static final int flurry_event_id_share_button = R.string.flurry_event_id_share_button;
	public static final int flurry_event_id_send_to_dropbox = R.string.flurry_event_id_send_to_dropbox;
	public static final int flurry_event_id_clear_send_queue_clicked = R.string.flurry_event_id_clear_send_queue_clicked;
	/**
	 * The _v270 suffix is part of the resource name and must match R exactly.
	 */
	public static final int flurry_event_id_intro_video_prefs_screen_v270 = R.string.flurry_event_id_intro_video_prefs_screen_v270;
	public static final int flurry_event_id_intro_video_startup_screen_v270 = R.string.flurry_event_id_intro_video_startup_screen_v270;
	public static final int flurry_event_id_upgrade_click_on_main_screen = R.string.flurry_event_id_upgrade_click_on_main_screen;
	public static final int flurry_event_id_upgrade_click_on_recording_screen = R.string.flurry_event_id_upgrade_click_on_recording_screen;
	public static final int flurry_event_id_upgrade_click_in_about_section = R.string.flurry_event_id_upgrade_click_in_about_section;
	public static final int flurry_event_id_why_upgrade_click_in_about_section = R.string.flurry_event_id_why_upgrade_click_in_about_section;
	public static final int flurry_event_id_privacy_policy_viewed = R.string.flurry_event_id_privacy_policy_viewed;
	public static final int flurry_event_id_prefs = R.string.flurry_event_id_prefs;

	/**
	 * Preference keys are string ids, and look-ups need the resolved text, so two ids whose
	 * strings are equal would address the same stored preference.
	 */
	public static final int prefs_key_recording_sound_format = R.string.prefs_key_recording_sound_format;
	public static final int prefs_key_create_shortcut_category = R.string.prefs_key_create_shortcut_category;
	public static final int prefs_key_shortcut_custom_length_enabled = R.string.prefs_key_shortcut_custom_length_enabled;
	public static final int prefs_key_shortcut_custom_length_value = R.string.prefs_key_shortcut_custom_length_value;
	public static final int prefs_key_shortcut_dropbox_destination_folder = R.string.prefs_key_shortcut_dropbox_destination_folder;
	public static final int prefs_key_shortcut_drobox_label = R.string.prefs_key_shortcut_drobox_label;
	public static final int prefs_key_shortcut_destination_email = R.string.prefs_key_shortcut_destination_email;
	public static final int prefs_key_shortcut_email_label = R.string.prefs_key_shortcut_email_label;
	public static final int prefs_key_shortcut_email_subject = R.string.prefs_key_shortcut_email_subject;
	public static final int prefs_key_shortcut_email_body = R.string.prefs_key_shortcut_email_body;
	public static final int prefs_key_shortcut_icon_color = R.string.prefs_key_shortcut_icon_color;
	public static final int prefs_key_shortcut_email_datetimesuffix = R.string.prefs_key_shortcut_email_datetimesuffix;
	public static final int prefs_key_shortcut_email_extrasuffix = R.string.prefs_key_shortcut_email_extrasuffix;
	public static final int prefs_key_shortcut_email_create_button = R.string.prefs_key_shortcut_email_create_button;
	public static final int prefs_key_shortcut_dropbox_create_button = R.string.prefs_key_shortcut_dropbox_create_button;

	/**
	 * If used as a SharedPreferences file name, it must first go through getString, since
	 * getSharedPreferences takes a String name and an int mode.
	 */
	public static final int shared_prefs_shortcut_data = R.string.shared_prefs_shortcut_data;

	/**
	 * Share strings are separate ids, so each part of a share message, such as text, subject, link
	 * and title, is fetched on its own.
	 */
	public static final int share_button_text = R.string.share_button_text;
	public static final int share_button_subject = R.string.share_button_subject;
	public static final int share_button_link = R.string.share_button_link;
	public static final int share_button_title = R.string.share_button_title;

	/**
	 * Resource names are case-sensitive, so the capital L here must match
	 * R.string.Layout_intro_play_video exactly.
	 */
	public static final int Layout_intro_play_video = R.string.Layout_intro_play_video;
	public static final int intro_message = R.string.intro_message;
	public static final int why_upgrade_message = R.string.why_upgrade_message;
	public static final int recording_screen_upgrade_string = R.string.recording_screen_upgrade_string;
	
	/**
	 * Links are kept as string resources, so they can differ per resource set without code
	 * changes; turning one into a Uri needs getString first.
	 */
	public static final int google_play_link = R.string.google_play_link;
	public static final int upgrade_link = R.string.upgrade_link;
	public static final int tutorial_video_link = R.string.tutorial_video_link;
	public static final int layout_intro_content_description_youtube_link = R.string.layout_intro_content_description_youtube_link;
	public static final int layout_intro_empty_dummy_label = R.string.layout_intro_empty_dummy_label;
	public static final int layout_intro_skip_video = R.string.layout_intro_skip_video;

	/**
	 * The abc_ fields copy ids that must exist in R under these names; if the resources that
	 * declare them leave the build, this class stops compiling.
	 */
	public static final int abc_action_bar_home_description = R.string.abc_action_bar_home_description;
	public static final int abc_action_bar_up_description = R.string.abc_action_bar_up_description;
	public static final int abc_action_menu_overflow_description = R.string.abc_action_menu_overflow_description;
	public static final int abc_action_mode_done = R.string.abc_action_mode_done;
	public static final int abc_activity_chooser_view_see_all = R.string.abc_activity_chooser_view_see_all;
	public static final int abc_activitychooserview_choose_application = R.string.abc_activitychooserview_choose_application;
	public static final int abc_searchview_description_clear = R.string.abc_searchview_description_clear;
	public static final int abc_searchview_description_query = R.string.abc_searchview_description_query;
	public static final int abc_searchview_description_search = R.string.abc_searchview_description_search;
	public static final int abc_searchview_description_submit = R.string.abc_searchview_description_submit;
	public static final int abc_searchview_description_voice = R.string.abc_searchview_description_voice;
	public static final int abc_shareactionprovider_share_with = R.string.abc_shareactionprovider_share_with;
	public static final int abc_shareactionprovider_share_with_application = R.string.abc_shareactionprovider_share_with_application;
}
