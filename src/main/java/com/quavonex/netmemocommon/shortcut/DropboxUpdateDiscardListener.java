/*
 * Discard button of the Dropbox update error dialog. It reports result 0, clears only the working
 * file and finishes, so ShortcutPrefs keeps the shortcut's saved settings.
 */
package com.quavonex.netmemocommon.shortcut;

import android.content.DialogInterface;

class DropboxUpdateDiscardListener implements DialogInterface.OnClickListener {
    final ActivityShortcutUpdate_Dropbox activity;

    DropboxUpdateDiscardListener(ActivityShortcutUpdate_Dropbox activity) {
        this.activity = activity;
    }
    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.setResult(0);
        activity.clearPreferences(activity.m_sSharedPrefsName);
        activity.finish();
    }
}
