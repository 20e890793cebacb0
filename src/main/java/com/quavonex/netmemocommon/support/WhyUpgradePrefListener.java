package com.quavonex.netmemocommon.support;

import android.preference.Preference;

import com.flurry.android.FlurryAgent;
import com.quavonex.netmemocommon.StringRes;

/**
 * "Why upgrade" entry in the about section: logs the click and shows the upgrade dialog.
 */
class WhyUpgradePrefListener implements Preference.OnPreferenceClickListener
{
	final Prefs prefs;

	WhyUpgradePrefListener(Prefs prefs)
	{
		this.prefs=prefs;
	}

	@Override
	public boolean onPreferenceClick(Preference preference)
	{
		FlurryAgent.onEvent(prefs.getString(StringRes.flurry_event_id_why_upgrade_click_in_about_section));
		// The event is logged before the dialog shows, so it counts even if the dialog is
		// dismissed without a choice.
		prefs.showUpgradeDialog();
		return true;
	}
}
