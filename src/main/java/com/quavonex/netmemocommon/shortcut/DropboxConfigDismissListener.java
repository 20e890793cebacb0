/*
 * Dialog button handler for the Dropbox configuration screen that does nothing beyond the dialog
 * closing itself, leaving the activity open for further edits.
 */
package com.quavonex.netmemocommon.shortcut;

import android.content.DialogInterface;

class DropboxConfigDismissListener implements DialogInterface.OnClickListener {
	final ActivityShortcutConfiguration_Dropbox activity;

	DropboxConfigDismissListener(ActivityShortcutConfiguration_Dropbox activity) {
		this.activity = activity;
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {

	}
}
