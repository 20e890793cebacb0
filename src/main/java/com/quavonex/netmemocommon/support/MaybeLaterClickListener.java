package com.quavonex.netmemocommon.support;

import android.content.DialogInterface;

/**
 * "Maybe later" button of the upgrade dialog, with no action; the dialog closes itself.
 */
class MaybeLaterClickListener implements DialogInterface.OnClickListener
{
	final Prefs prefs;

	MaybeLaterClickListener(Prefs prefs)
	{
		this.prefs=prefs;
	}

	/**
	 * Empty. An AlertDialog button closes the dialog without any code here.
	 */
	@Override
	public void onClick(DialogInterface dialog, int which)
	{

	}
}
