/*
 * Makes the update button act like Back: a click runs the e-mail update activity's onBackPressed,
 * which validates and saves, and returning true marks it handled.
 */
package com.quavonex.netmemocommon.shortcut;

import android.preference.Preference;

class EmailUpdatePreferenceClickListener implements Preference.OnPreferenceClickListener{
    final ActivityShortcutUpdate_Email activity;

    EmailUpdatePreferenceClickListener(ActivityShortcutUpdate_Email activity) {
        this.activity = activity;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        activity.onBackPressed();
        return true;
    }
}
