/*
 * Logs a Flurry event for the click, then builds a plain-text send intent from the owning Prefs
 * screen's string resources. It starts that intent through a chooser whose title is another
 * resource, so the user picks the app that shares it.
 */
package com.quavonex.netmemocommon.support;

import android.content.Intent;
import android.preference.Preference;

import com.flurry.android.FlurryAgent;
import com.quavonex.netmemocommon.StringRes;

/**
 * Share entry in the about section: logs the click and offers the share text in a chooser.
 */
class SharePrefListener implements Preference.OnPreferenceClickListener
{
	final Prefs prefs;

	SharePrefListener(Prefs prefs)
	{
		this.prefs=prefs;
	}

	@Override
	public boolean onPreferenceClick(Preference preference)
	{
		FlurryAgent.onEvent(prefs.getString(StringRes.flurry_event_id_share_button));

		Intent share=new Intent(Intent.ACTION_SEND);
		share.setType("text/plain");
		share.putExtra(Intent.EXTRA_SUBJECT, prefs.getString(StringRes.share_button_subject));
		// The text and the link travel in the one EXTRA_TEXT string, joined by a single space.
		share.putExtra(Intent.EXTRA_TEXT, prefs.getString(StringRes.share_button_text)+" "+prefs.getString(StringRes.share_button_link));
		prefs.startActivity(Intent.createChooser(share, prefs.getString(StringRes.share_button_title)));
		return true;
	}
}
