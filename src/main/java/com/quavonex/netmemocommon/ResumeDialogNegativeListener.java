/*
 * Handles a resume dialog click in three steps: it drops the stored recording for the activity's
 * shortcut, starts a fresh recording with zero length and sizes, then logs the choice to Flurry.
 */
package com.quavonex.netmemocommon;

import android.content.DialogInterface;

import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;

class ResumeDialogNegativeListener implements DialogInterface.OnClickListener  {	
	final ActivityNetMemo memo;
	
	ResumeDialogNegativeListener(final ActivityNetMemo memo) {
		this.memo = memo;
	}
	
	@Override
	public void onClick(final DialogInterface dialog, final int id) {
		// Abandon the previous session for this shortcut
		memo.recordingStore.clearRecording(memo.shortcutId);
		
		// false and the three zeros mark a new start, while the positive listener passes true and
		// the stored values.
		memo.startRecording(false, 0, 0, 0, memo.startedByShortcut);
		
        final Map<String, String> locallogParams = new HashMap<String, String>();
    	locallogParams.put("Resume dialog", "Negative click");
    	FlurryAgent.onEvent(memo.getString(StringRes.flurry_event_id_resume_dialog_result), locallogParams);
	}
}
