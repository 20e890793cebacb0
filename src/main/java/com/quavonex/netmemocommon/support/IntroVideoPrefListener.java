package com.quavonex.netmemocommon.support;

import android.preference.Preference;

import com.flurry.android.FlurryAgent;
import com.quavonex.netmemocommon.StringRes;

/**
 * Intro video entry in the about section: logs the click and opens the intro video link.
 */
class IntroVideoPrefListener implements Preference.OnPreferenceClickListener
{
	final Prefs prefs;

	IntroVideoPrefListener(Prefs prefs)
	{
		this.prefs=prefs;
	}

	@Override
	public boolean onPreferenceClick(Preference preference)
	{
		// The event is logged before openLink runs, so the click is counted whatever openLink then
		// does.
		FlurryAgent.onEvent(prefs.getString(StringRes.flurry_event_id_intro_video_prefs_screen_v270));

		prefs.openLink(StringRes.intro_video_link);
		return true;
	}
}
