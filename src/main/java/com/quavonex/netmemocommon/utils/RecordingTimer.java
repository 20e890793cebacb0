package com.quavonex.netmemocommon.utils;

import android.graphics.Typeface;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.text.NumberFormat;

/**
 * Drives a minutes:seconds "elapsed of total" display and a progress bar with totalDuration as its maximum,
 * one tick per half second of blink.
 */
public class RecordingTimer {
	private double elapsedMinutes;
	private double elapsedSeconds;
	private NumberFormat timeFormat;
	private boolean colonVisible = false;
	private TextView timeDisplay = null;
	private String separator = ":";
	private int totalDuration;
	private ProgressBar progressBar;
	
	int totalMinutes;
	int totalSeconds;
	
	public RecordingTimer( TextView display, int minutes, int seconds, 
			int recordingOffsetSeconds, ProgressBar progressBar) {
		this.progressBar = progressBar;
		totalMinutes = minutes;
		totalSeconds = seconds;
		// Total length in seconds, used as the progress bar maximum; 2 minutes 30 seconds gives
		// 150.
		totalDuration = (minutes * 60) + seconds;
		elapsedMinutes = 0;
		elapsedSeconds = 0;
		timeFormat = NumberFormat.getInstance();
		// Pads each part to two digits, so 5 shows as "05".
		timeFormat.setMinimumIntegerDigits( 2);
		timeDisplay = display;
		progressBar.setMax( totalDuration);
		timeDisplay.setTypeface( Typeface.MONOSPACE);
		
		if( recordingOffsetSeconds > 0) {
			// recording has been paused and length has been given, so now
			//  restart timer as if that's where we left off
			elapsedMinutes = Math.floor( recordingOffsetSeconds / 60.0);
			elapsedSeconds = Math.ceil( recordingOffsetSeconds - (elapsedMinutes * 60));
			timeDisplay.setText( timeFormat.format( elapsedMinutes) + ":" 
					+ timeFormat.format( elapsedSeconds) + " of " 
					+ timeFormat.format( minutes) + ":" + timeFormat.format( seconds));
			progressBar.setProgress( (int)((elapsedMinutes * 60) + elapsedSeconds));
		}
		else {
			timeDisplay.setText( "00:00 of " + timeFormat.format( minutes) 
					+ ":" + timeFormat.format( seconds));
			progressBar.setProgress( 0);
		}
	}

	@SuppressWarnings("deprecation")
	public void tick() {
		// format the time, with a blinking colon for cool effect
		if( colonVisible) {
			separator = ":";
			elapsedSeconds ++;
			// Carries a full minute of seconds into the minutes.
			if( elapsedSeconds >= 60) {
				elapsedSeconds = 0;
				elapsedMinutes ++;
			}
			timeDisplay.setText( timeFormat.format( elapsedMinutes) + separator 
					+ timeFormat.format( elapsedSeconds) + " of " 
					+ timeFormat.format( totalMinutes) + ":" + timeFormat.format( totalSeconds));
			colonVisible = false;
			
			// Progress is elapsed seconds, matching the maximum set from totalDuration.
			progressBar.setProgress( (int)((elapsedMinutes * 60) + elapsedSeconds));
		}
		else {
			separator = " ";
			timeDisplay.setText( timeFormat.format( elapsedMinutes) 
					+ separator + timeFormat.format( elapsedSeconds) + " of " 
					+ timeFormat.format( totalMinutes) + ":" 
					+ timeFormat.format( totalSeconds));
			colonVisible = true;
		}
	}
}
