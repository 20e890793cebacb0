/*
 * Dialog button handler for the e-mail configuration screen. It sets result 0, clears the
 * activity's prefsName file through clearPrefs, then finishes the activity.
 */
package com.quavonex.netmemocommon.shortcut;

import android.content.DialogInterface;

class EmailConfigDiscardListener implements DialogInterface.OnClickListener {
	final ActivityShortcutConfiguration_Email activity;

	EmailConfigDiscardListener(ActivityShortcutConfiguration_Email activity) {
		this.activity = activity;
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
        activity.setResult(0);
        activity.clearPrefs(activity.prefsName);
        activity.finish();
	}
}
