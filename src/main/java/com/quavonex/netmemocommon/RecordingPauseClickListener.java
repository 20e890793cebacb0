/*
 * Click handler that calls toggleRecording on the recording activity on every click; the listener
 * keeps no state of its own.
 */
package com.quavonex.netmemocommon;

import android.view.View;

class RecordingPauseClickListener implements View.OnClickListener {

	final ActivityRecording recording;

	RecordingPauseClickListener(final ActivityRecording recording) {
		this.recording = recording;
	}

	@Override
	public void onClick(final View v) {
		recording.toggleRecording();
	}
}
