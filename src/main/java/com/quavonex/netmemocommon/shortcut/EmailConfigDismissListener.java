/*
 * Dialog button handler for the e-mail configuration screen that does nothing beyond the dialog
 * closing itself, leaving the activity open for edits.
 */
package com.quavonex.netmemocommon.shortcut;

import android.content.DialogInterface;

class EmailConfigDismissListener implements DialogInterface.OnClickListener {
	final ActivityShortcutConfiguration_Email activity;

	EmailConfigDismissListener(ActivityShortcutConfiguration_Email activity) {
		this.activity = activity;
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {

	}
}
