/*
 * Handles the intro screen's close button: logs the intro-video Flurry event with the value
 * dismissed, then finishes the intro activity.
 */
package com.quavonex.netmemocommon.support;

import android.view.View;

import com.flurry.android.FlurryAgent;
import com.quavonex.netmemocommon.StringRes;

import java.util.HashMap;
import java.util.Map;

class IntroDismissClickListener implements View.OnClickListener {

    final ActivityIntroMessage introActivity;

    IntroDismissClickListener(ActivityIntroMessage activity) {
        this.introActivity = activity;
    }

    @Override
    public void onClick(View v) {
        // Uses the same event id and parameter name as introVideoClickAction; only the value
        // differs, dismissed here and clicked there.
        Map<String, String> args = new HashMap<String, String>();
        args.put("Intro video 2.7.0", "dismissed");
        FlurryAgent.onEvent(introActivity.getString(StringRes.flurry_event_id_intro_video_startup_screen_v270), args);

        introActivity.finish();
    }
}
