package com.quavonex.netmemocommon.support;

import android.preference.Preference;

import com.flurry.android.FlurryAgent;
import com.quavonex.netmemocommon.StringRes;

/**
 * Upgrade entry in the about section: logs the click and opens the upgrade link.
 */
class UpgradeAboutClickListener implements Preference.OnPreferenceClickListener
{
	final Prefs prefs;

	UpgradeAboutClickListener(Prefs prefs)
	{
		this.prefs=prefs;
	}

	@Override
	public boolean onPreferenceClick(Preference preference)
	{
		// This event id keeps upgrade clicks here apart from the dialog's Try button, which logs
		// nothing.
		FlurryAgent.onEvent(prefs.getString(StringRes.flurry_event_id_upgrade_click_in_about_section));

		prefs.openLink(StringRes.upgrade_link);
		return true;
	}
}
