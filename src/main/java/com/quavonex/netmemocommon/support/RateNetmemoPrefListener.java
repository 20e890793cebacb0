package com.quavonex.netmemocommon.support;

import android.content.Intent;
import android.net.Uri;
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
		String url=prefs.getString(StringRes.google_play_link);

		Intent i=new Intent(Intent.ACTION_VIEW);
		i.setData(Uri.parse(url));
		prefs.startActivity(i);
		return true;
	}
}
