/*
 * Passes each click to the owning Prefs screen's openLink with the tutorial video resource id,
 * returning true so the click counts as handled.
 */
package com.quavonex.netmemocommon.support;

import android.preference.Preference;

import com.quavonex.netmemocommon.StringRes;

/**
 * Shortcut tutorial entry: opens the tutorial video link.
 */
class ShortcutTutorialPrefListener implements Preference.OnPreferenceClickListener
{
	final Prefs prefs;

	ShortcutTutorialPrefListener(Prefs prefs)
	{
		this.prefs=prefs;
	}

	@Override
	public boolean onPreferenceClick(Preference preference)
	{
		prefs.openLink(StringRes.tutorial_video_link);
		return true;
	}
}
