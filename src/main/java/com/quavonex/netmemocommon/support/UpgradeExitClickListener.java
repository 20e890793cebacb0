/*
 * Handles the exit button of the base-app upgrade notice: records the notice as shown in shared
 * preferences, then finishes the screen.
 */
package com.quavonex.netmemocommon.support;

import android.view.View;

class UpgradeExitClickListener implements View.OnClickListener 
{
	final ActivityUpgradeNotification upgradeActivity;

	UpgradeExitClickListener(ActivityUpgradeNotification activity)
	{
		this.upgradeActivity=activity;
	}
	
	@Override
	public void onClick(View v)
	{
		ActivityUpgradeNotification.markNotificationShown(upgradeActivity);
		upgradeActivity.finish();
	}
}
