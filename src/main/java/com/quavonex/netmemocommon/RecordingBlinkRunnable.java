package com.quavonex.netmemocommon;

/**
 * Blinks the pause button by swapping the pause icon and a blank image on each run, flipping
 * pauseIconShown every time.
 */
class RecordingBlinkRunnable implements Runnable {
	
	final ActivityRecording recording;
	
	RecordingBlinkRunnable(final ActivityRecording recording) {
		this.recording = recording;
	}	

	@Override
	public void run() {
		if(recording.pauseIconShown){
			recording.pauseIconShown = false;
			recording.pauseButton.setImageDrawable(recording.getResources().getDrawable(DrawableRes.ic_blank));
		} else {
			recording.pauseIconShown = true;
			recording.pauseButton.setImageDrawable(recording.getResources().getDrawable(DrawableRes.ic_action_playback_pause4));
		}
		// timerRunnable is this runnable, so the blink goes on every updateIntervalMs until the
		// timer is cancelled.
		recording.handler.postDelayed(recording.timerRunnable, recording.updateIntervalMs); 		
	}

}
