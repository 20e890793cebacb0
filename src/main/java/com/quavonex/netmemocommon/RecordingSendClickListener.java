/*
 * Click handler that calls finishWithSaved on the recording activity; the view argument is not
 * used.
 */
package com.quavonex.netmemocommon;

import android.view.View;

class RecordingSendClickListener implements View.OnClickListener {

	final ActivityRecording recording;

	RecordingSendClickListener(final ActivityRecording recording) {
		this.recording = recording;
	}

	@Override
	public void onClick(final View v) {
		recording.finishWithSaved();
	}
}
