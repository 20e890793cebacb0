/*
 * Despite its Prefs name, this click handler ends the recording screen through finishWithStop, not
 * through a preferences screen.
 */
package com.quavonex.netmemocommon;

import android.view.View;

class RecordingPrefsClickListener implements View.OnClickListener {

	final ActivityRecording recording;

	RecordingPrefsClickListener(final ActivityRecording recording) {
		this.recording = recording;
	}

	@Override
	public void onClick(final View v) {
		recording.finishWithStop();
	}
}
