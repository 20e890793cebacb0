/*
 * "Ok" button of the Dropbox update info dialog; it adds nothing to the dialog closing, so the
 * preference screen is left showing.
 */
package com.quavonex.netmemocommon.shortcut;

import android.content.DialogInterface;

class DropboxUpdateOkListener implements DialogInterface.OnClickListener {
    final ActivityShortcutUpdate_Dropbox activity;

    DropboxUpdateOkListener(ActivityShortcutUpdate_Dropbox activity) {
        this.activity = activity;
    }
    @Override
    public void onClick(DialogInterface dialog, int which) {

    }
}
