package com.quavonex.netmemocommon.support;

import android.content.DialogInterface;

import com.quavonex.netmemocommon.StringRes;

/**
 * "Try" button of the upgrade dialog: opens the upgrade link.
 */
class TryUpgradeClickListener implements DialogInterface.OnClickListener
{
	final Prefs prefs;

	TryUpgradeClickListener(Prefs prefs)
	{
		this.prefs=prefs;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		// Same link as the about-section upgrade entry, but this click is not logged.
		prefs.openLink(StringRes.upgrade_link);
	}
}
