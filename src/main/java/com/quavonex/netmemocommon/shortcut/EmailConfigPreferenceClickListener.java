/*
 * Routes a preference click to the e-mail configuration activity's onBackPressed, so the button
 * follows the Back path; returning true marks the click handled.
 */
package com.quavonex.netmemocommon.shortcut;

import android.preference.Preference;

class EmailConfigPreferenceClickListener implements Preference.OnPreferenceClickListener{
	final ActivityShortcutConfiguration_Email activity;

	EmailConfigPreferenceClickListener(ActivityShortcutConfiguration_Email activity) {
		this.activity = activity;
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		activity.onBackPressed();
		return true;
	}
}
