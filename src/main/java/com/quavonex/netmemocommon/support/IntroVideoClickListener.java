/*
 * Handles a click on the intro thumbnail image the same way as the play button: it logs the click,
 * opens the video link, then finishes the intro screen.
 */
package com.quavonex.netmemocommon.support;

import android.view.View;

class IntroVideoClickListener implements View.OnClickListener {

    final ActivityIntroMessage introActivity;

    IntroVideoClickListener(ActivityIntroMessage activity) {
        this.introActivity = activity;
    }

    @Override
    public void onClick(View v) {
        introActivity.introVideoClickAction(v);
        introActivity.finish();
    }
}
