/*
 * Handles the exit button of the Plus upgrade notice: records the notice as shown, then finishes
 * the screen; showNetmemoPlusNotification wires it in place of UpgradeExitClickListener.
 */
package com.quavonex.netmemocommon.support;

import android.view.View;

class UpgradePlusExitClickListener implements View.OnClickListener 
{
	final ActivityUpgradeNotification upgradeActivity;

	UpgradePlusExitClickListener(ActivityUpgradeNotification activity)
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
