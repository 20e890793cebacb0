package com.quavonex.netmemocommon.support;

import android.preference.Preference;

import com.quavonex.netmemocommon.ActivityNetMemo;

/**
 * Contact entry: opens the feedback e-mail, the same one the main screen's menu sends.
 */
class ContactPrefListener implements Preference.OnPreferenceClickListener
{
	final Prefs prefs;

	ContactPrefListener(Prefs prefs)
	{
		this.prefs=prefs;
	}

	@Override
	public boolean onPreferenceClick(Preference preference)
	{
		// Prefs serves as the Context both for building the feedback intent and for starting it.
		prefs.startActivity(ActivityNetMemo.feedbackIntent(prefs));
		return true;
	}
}
