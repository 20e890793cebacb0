package com.quavonex.netmemocommon.support;

import android.preference.Preference;

import com.flurry.android.FlurryAgent;
import com.quavonex.netmemocommon.StringRes;

/**
 * Send to Dropbox switch: when it is turned on before Dropbox is linked, opens the link screen.
 * The change is accepted either way.
 */
class SendToDropboxChangeListener implements Preference.OnPreferenceChangeListener
{
	final Prefs prefs;

	SendToDropboxChangeListener(Prefs prefs)
	{
		this.prefs=prefs;
	}

	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue)
	{
		FlurryAgent.onEvent(prefs.getString(StringRes.flurry_event_id_send_to_dropbox));

		// Boolean.TRUE.equals treats null as off. Only a switch to on while unlinked opens
		// authorization.
		if(Boolean.TRUE.equals(newValue) && !prefs.dropboxLinker.isLinked())
		{
			prefs.openDropboxAuth();
		}
		// The switch can therefore stay on while Dropbox is unlinked. The service then asks for
		// authorization.
		return true;
	}
}
