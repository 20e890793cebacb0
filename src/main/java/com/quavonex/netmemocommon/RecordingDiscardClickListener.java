/*
 * Click handler that calls finishWithCancel on the recording activity, whatever view was clicked.
 */
package com.quavonex.netmemocommon;

import android.view.View;

class RecordingDiscardClickListener implements View.OnClickListener {

	final ActivityRecording recording;

	RecordingDiscardClickListener(final ActivityRecording recording) {
		this.recording = recording;
	}

	@Override
	public void onClick(final View v) {
		recording.finishWithCancel();
	}
}
