/*
 * Handles the upgrade button of the base-app notice: records the notice as shown, opens the
 * upgrade link resource through an ACTION_VIEW intent, then finishes the notice screen.
 */
package com.quavonex.netmemocommon.support;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.quavonex.netmemocommon.StringRes;

class UpgradeLinkClickListener implements View.OnClickListener 
{
	final ActivityUpgradeNotification upgradeActivity;

	UpgradeLinkClickListener(ActivityUpgradeNotification activity)
	{
		this.upgradeActivity=activity;
	}
	
	
	@Override
	public void onClick(View v)
	{
		// The flag is written first, before startActivity hands control to the viewer and finish
		// closes the notice.
		ActivityUpgradeNotification.markNotificationShown(upgradeActivity);
		
		String url=upgradeActivity.getString(StringRes.upgrade_link);

		Intent i=new Intent(Intent.ACTION_VIEW);
		i.setData(Uri.parse(url));
		upgradeActivity.startActivity(i);

		upgradeActivity.finish();
	}

}
