/*
 * Holds public integer identifier constants for boolean feature settings. Most are set inline, but
 * enable_ads and enable_intro_video_startup_screen are set in the static block, so they are not
 * compile-time constants: other classes read them at run time and cannot use them as switch case
 * labels.
 */
package com.quavonex.netmemocommon;

public final class FeatureResources {
	public static final int abc_action_bar_embed_tabs_pre_jb = 2131165184;
	public static final int abc_action_bar_expanded_action_views_exclusive = 2131165185;
	public static final int abc_config_actionMenuItemAllCaps = 2131165186;
	public static final int abc_config_allowActionMenuItemTextWithIcon = 2131165187;
	public static final int abc_config_showMenuShortcutsWhenKeyboardPresent = 2131165188;
	public static final int abc_split_action_bar_is_narrow = 2131165189;
	public static final int dropbox_feature = 2131165190;
	public static final int enable_ads;
	public static final int enable_intro_video_startup_screen;

	static {
		enable_ads = 2131165191;
		enable_intro_video_startup_screen = 2131165192;
	}
}
