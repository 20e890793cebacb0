package com.quavonex.netmemocommon.support;

import android.content.Intent;
import android.net.Uri;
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
		String url=prefs.getString(StringRes.tutorial_video_link);

		Intent i=new Intent(Intent.ACTION_VIEW);
		i.setData(Uri.parse(url));
		prefs.startActivity(i);
		return true;
	}
}
