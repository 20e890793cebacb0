/*
 * Forwards each click to the owning Prefs screen's openLink with the store link resource id, and
 * returns true so the click counts as handled.
 */
package com.quavonex.netmemocommon.support;

import android.preference.Preference;

import com.quavonex.netmemocommon.StringRes;

/**
 * Rate entry: opens the app's store page.
 */
class RateNetmemoPrefListener implements Preference.OnPreferenceClickListener
{
	final Prefs prefs;

	RateNetmemoPrefListener(Prefs prefs)
	{
		this.prefs=prefs;
	}

	@Override
	public boolean onPreferenceClick(Preference preference)
	{
		prefs.openLink(StringRes.google_play_link);
		return true;
	}
}
