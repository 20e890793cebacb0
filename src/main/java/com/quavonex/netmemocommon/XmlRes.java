/*
 * Mirrors the ids of three XML preference resources from R: the general prefs and the dropbox and
 * email shortcut ones.
 */
package com.quavonex.netmemocommon;

public final class XmlRes {
	public final static int prefs = R.xml.prefs;
	public final static int app_shortcut_prefs_dropbox = R.xml.app_shortcut_prefs_dropbox;
	public final static int app_shortcut_prefs_email = R.xml.app_shortcut_prefs_email;
}
