package com.quavonex.netmemocommon.support;

import android.preference.Preference;

/**
 * Privacy info entry: shows the privacy policy dialog.
 */
class PrivacyInfoPrefListener implements Preference.OnPreferenceClickListener
{
	final Prefs prefs;

	PrivacyInfoPrefListener(Prefs prefs)
	{
		this.prefs=prefs;
	}

	@Override
	public boolean onPreferenceClick(Preference preference)
	{
		prefs.showPrivacyPolicy();
		// Returning true keeps the preference from launching any intent it carries.
		return true;
	}
}
