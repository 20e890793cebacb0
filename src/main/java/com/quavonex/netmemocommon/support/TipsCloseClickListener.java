/*
 * Closes the tips screen when its close button is clicked; that activity's onPause also finishes
 * it on any other exit.
 */
package com.quavonex.netmemocommon.support;

import android.view.View;

class TipsCloseClickListener implements View.OnClickListener
{
    final ActivityTipsAndTricks tipsActivity;

    TipsCloseClickListener(ActivityTipsAndTricks activity)
    {
        this.tipsActivity=activity;
    }

    @Override
    public void onClick(View v)
    {
        tipsActivity.finish();
    }

}
