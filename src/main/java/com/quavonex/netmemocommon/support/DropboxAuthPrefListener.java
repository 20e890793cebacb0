package com.quavonex.netmemocommon.support;

import android.preference.Preference;

/**
 * Dropbox authorization entry: opens the screen that links or unlinks Dropbox.
 */
class DropboxAuthPrefListener implements Preference.OnPreferenceClickListener
{
	final Prefs prefs;

	DropboxAuthPrefListener(Prefs prefs)
	{
		this.prefs=prefs;
	}

	@Override
	public boolean onPreferenceClick(Preference preference)
	{
		// Opens on every click, linked or not. The screen itself offers either link or unlink.
		prefs.openDropboxAuth();
		return true;
	}
}
