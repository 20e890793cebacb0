/*
 * Dialog button handler for the Dropbox configuration screen. It sets result 0, clears the
 * activity's prefsName file through clearPrefs, then finishes the activity.
 */
package com.quavonex.netmemocommon.shortcut;

import android.content.DialogInterface;

class DropboxConfigDiscardListener implements DialogInterface.OnClickListener {
	final ActivityShortcutConfiguration_Dropbox activity;

	DropboxConfigDiscardListener(ActivityShortcutConfiguration_Dropbox activity) {
		this.activity = activity;
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
        activity.setResult(0);
        activity.clearPrefs(activity.prefsName);
        activity.finish();
	}
}
