package com.quavonex.netmemocommon;

/**
 * Mirrors R.drawable ids: the pause button's two blink images and the shortcut icons. The icon
 * number is the shortcut's colour choice, and the "_db" icons belong to Dropbox shortcuts.
 */
public final class DrawableRes {
	/**
	 * Each id is copied from R when this class loads, so a drawable renamed or removed in the
	 * resources stops this class compiling.
	 */
	public final static int ic_action_playback_pause4 = R.drawable.ic_action_playback_pause4;
	public final static int ic_blank = R.drawable.ic_blank;

	public final static int icon_c1 = R.drawable.icon_c1;
	public final static int icon_c2 = R.drawable.icon_c2;
	public final static int icon_c3 = R.drawable.icon_c3;
	/**
	 * The _db icons match c1 to c3 one for one.
	 */
	public final static int icon_c1_db = R.drawable.icon_c1_db;
	public final static int icon_c2_db = R.drawable.icon_c2_db;
	public final static int icon_c3_db = R.drawable.icon_c3_db;
}
