package com.quavonex.netmemocommon;

/**
 * Blinks the pause button by swapping the pause icon and a blank image on each run. It flips
 * paused every time, so that flag tracks the icon state here.
 */
class RecordingBlinkRunnable implements Runnable {
	
	final ActivityRecording recording;
	
	RecordingBlinkRunnable(final ActivityRecording recording) {
		this.recording = recording;
	}	

	@Override
	public void run() {
		if(recording.paused){
			recording.paused = false;
			recording.pauseButton.setImageDrawable(recording.getResources().getDrawable(DrawableRes.ic_blank));
		} else {
			recording.paused = true;
			recording.pauseButton.setImageDrawable(recording.getResources().getDrawable(DrawableRes.ic_action_playback_pause4));
		}
		// Posts timerRunnable, not this runnable, after 250 ms. The blink keeps going only if
		// timerRunnable schedules this one again.
		recording.handler.postDelayed(recording.timerRunnable, 250); 		
	}

}
