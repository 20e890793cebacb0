/*
 * "Try again" button of the e-mail update error dialog. The empty handler lets the dialog close
 * itself and keeps the screen open for corrections.
 */
package com.quavonex.netmemocommon.shortcut;

import android.content.DialogInterface;

class EmailUpdateDismissListener implements DialogInterface.OnClickListener {
    final ActivityShortcutUpdate_Email activity;

    EmailUpdateDismissListener(ActivityShortcutUpdate_Email activity) {
        this.activity = activity;
    }
    @Override
    public void onClick(DialogInterface dialog, int which) {

    }
}
