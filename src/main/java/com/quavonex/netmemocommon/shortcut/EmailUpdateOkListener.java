/*
 * "Ok" button of the e-mail update info dialog; it adds nothing to the dialog closing, so the
 * preference screen is left showing.
 */
package com.quavonex.netmemocommon.shortcut;

import android.content.DialogInterface;

class EmailUpdateOkListener implements DialogInterface.OnClickListener {
    final ActivityShortcutUpdate_Email activity;

    EmailUpdateOkListener(ActivityShortcutUpdate_Email activity) {
        this.activity = activity;
    }
    @Override
    public void onClick(DialogInterface dialog, int which) {

    }
}
