/*
 * Handles the intro play button by opening the video through introVideoClickAction and then
 * finishing the intro screen.
 */
package com.quavonex.netmemocommon.support;

import android.view.View;

class IntroPlayClickListener implements View.OnClickListener
{
	final ActivityIntroMessage introActivity;
	
	IntroPlayClickListener(ActivityIntroMessage activity)
	{
		this.introActivity=activity;
	}
	
	@Override
	public void onClick(View v)
	{
		introActivity.introVideoClickAction(v);
		introActivity.finish();		
	}
}
