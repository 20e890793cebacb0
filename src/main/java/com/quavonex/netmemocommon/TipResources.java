/*
 * Holds public integer identifier constants for tip messages, recording options and shortcut icon
 * colors. Four are set in the static block instead of inline, so they are not compile-time
 * constants: other classes read them at run time and cannot use them as switch case labels.
 */
package com.quavonex.netmemocommon;

public final class TipResources {
	public static final int app_tip_messages;
	public static final int app_tip_messages_clickable_indices;
	public static final int email_tip_messages;
	public static final int recording_custom_length = 2131099651;
	public static final int recording_custom_length_values = 2131099652;
	public static final int recording_format = 2131099653;
	public static final int recording_format_values = 2131099654;
	public static final int shortcut_icon_color = 2131099655;
	public static final int shortcut_icon_color_values = 2131099656;
	public static final int tips_and_tricks_string_array;

	static {
		app_tip_messages = 2131099648;
		app_tip_messages_clickable_indices = 2131099649;
		email_tip_messages = 2131099650;
		tips_and_tricks_string_array = 2131099657;
	}
}
