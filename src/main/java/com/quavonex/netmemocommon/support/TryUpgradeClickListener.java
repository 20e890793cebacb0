package com.quavonex.netmemocommon.support;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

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
		String url=prefs.getString(StringRes.upgrade_link);

		Intent i=new Intent(Intent.ACTION_VIEW);
		i.setData(Uri.parse(url));
		prefs.startActivity(i);
	}
}
