/*
 * "Try again" button of the Dropbox update error dialog. The empty handler lets the dialog close
 * itself and keeps the screen open for corrections.
 */
package com.quavonex.netmemocommon.shortcut;

import android.content.DialogInterface;

class DropboxUpdateDismissListener implements DialogInterface.OnClickListener {
    final ActivityShortcutUpdate_Dropbox activity;

    DropboxUpdateDismissListener(ActivityShortcutUpdate_Dropbox activity) {
        this.activity = activity;
    }
    @Override
    public void onClick(DialogInterface dialog, int which) {

    }
}
