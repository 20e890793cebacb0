/*
 * Holds the Prefs screen that built it and forwards each click to its clearSendQueue; returning
 * true marks the click as handled.
 */
package com.quavonex.netmemocommon.support;

import android.preference.Preference;

/**
 * Clear queue entry: empties the send queue.
 */
class ClearQueuePrefListener implements Preference.OnPreferenceClickListener
{
	final Prefs prefs;

	ClearQueuePrefListener(Prefs prefs)
	{
		this.prefs=prefs;
	}

	@Override
	public boolean onPreferenceClick(Preference preference)
	{
		prefs.clearSendQueue();
		return true;
	}
}
