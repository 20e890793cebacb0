/*
 * Makes the update button act like Back: a click runs the Dropbox update activity's onBackPressed,
 * which validates and saves, and returning true marks it handled.
 */
package com.quavonex.netmemocommon.shortcut;

import android.preference.Preference;

class DropboxUpdatePreferenceClickListener implements Preference.OnPreferenceClickListener{
    final ActivityShortcutUpdate_Dropbox activity;

    DropboxUpdatePreferenceClickListener(ActivityShortcutUpdate_Dropbox activity) {
        this.activity = activity;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        activity.onBackPressed();
        return true;
    }
}
