/*
 * Routes a preference click to the Dropbox configuration activity's onBackPressed, so the button
 * follows the Back path; returning true marks the click handled.
 */
package com.quavonex.netmemocommon.shortcut;

import android.preference.Preference;

class DropboxConfigPreferenceClickListener implements Preference.OnPreferenceClickListener{
	final ActivityShortcutConfiguration_Dropbox activity;

	DropboxConfigPreferenceClickListener(ActivityShortcutConfiguration_Dropbox activity) {
		this.activity = activity;
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		activity.onBackPressed();
		return true;
	}
}
