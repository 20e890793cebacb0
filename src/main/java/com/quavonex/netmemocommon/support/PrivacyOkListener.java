package com.quavonex.netmemocommon.support;

import android.content.DialogInterface;

/**
 * "Ok" button of the privacy policy dialog, with no action; the dialog closes itself.
 */
class PrivacyOkListener implements DialogInterface.OnClickListener
{
	final Prefs prefs;

	PrivacyOkListener(Prefs prefs)
	{
		this.prefs=prefs;
	}

	/**
	 * Nothing to do here. The dialog dismisses itself once this listener returns.
	 */
	@Override
	public void onClick(DialogInterface dialog, int which)
	{

	}
}
