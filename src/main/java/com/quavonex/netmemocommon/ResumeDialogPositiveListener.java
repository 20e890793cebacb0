/*
 * Handles a resume dialog click by starting a recording with true and the activity's stored resume
 * length, encoded size and raw size, then logging the choice to Flurry.
 */
package com.quavonex.netmemocommon;

import android.content.DialogInterface;

import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;

class ResumeDialogPositiveListener implements DialogInterface.OnClickListener {	
	final ActivityNetMemo memo;
	
	ResumeDialogPositiveListener(final ActivityNetMemo memo) {
		this.memo = memo;
	}
	
	@Override
	public void onClick(final DialogInterface dialog, final int id) {		
		// The resume fields are read at click time, and unlike the negative path the stored
		// session is not cleared.
		memo.startRecording(true, memo.resumeLength, memo.resumeFileSizeEncoded, memo.resumeFileSizeRaw, memo.startedByShortcut);
		
        final Map<String, String> locallogParams = new HashMap<String, String>();
    	locallogParams.put("Resume dialog", "Positive click");
    	FlurryAgent.onEvent(memo.getString(StringRes.flurry_event_id_resume_dialog_result), locallogParams);		
	}
}
