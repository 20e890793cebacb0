package com.quavonex.netmemocommon.support;

import android.content.Intent;
import android.net.Uri;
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
		FlurryAgent.onEvent(prefs.getString(StringRes.flurry_event_id_intro_video_prefs_screen_v270));

		String url=prefs.getString(StringRes.intro_video_link);

		Intent i=new Intent(Intent.ACTION_VIEW);
		i.setData(Uri.parse(url));
		prefs.startActivity(i);
		return true;
	}
}
