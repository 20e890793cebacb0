/*
 * Runs one recording session. onCreate reads the file name, resume values and shortcut id from the
 * launching intent, shows the destination and the length limit, then starts a WAV or MP3 recorder
 * task chosen by the format preference, with up to five tries. The button listeners get this
 * activity, and each way out sets stopCause before calling finish(). finish() stops whichever
 * recorder recordingFormat selects, copies its duration, size and sample-rate stats into
 * resultIntent, and returns stopCause as the result code. handler, timerRunnable and isPaused are
 * shared state: the timer is cancelled on every stop and posted again on resume while paused.
 */
package com.quavonex.netmemocommon;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.google.ads.AdRequest;
import com.google.ads.AdView;
import com.quavonex.netmemocommon.support.ActivityErrorDialog;
import com.quavonex.netmemocommon.utils.AudioRecordHelper;
import com.quavonex.netmemocommon.utils.ShortcutPrefs;

import java.util.HashMap;
import java.util.Map;

public class ActivityRecording extends Activity {

	/**
	 * Read from the "netmemofilename" extra and passed unchanged to whichever recorder is built.
	 */
	private String fileName;
	private boolean isPaused = false;
	Handler handler;
	Runnable timerRunnable;

	// Variables for record resume mode:
	private boolean resumeMode = false;
	/**
	 * These three come from intent extras and go as-is to the recorder constructor; getInt gives 0
	 * when an extra is absent.
	 */
	private int resumeLength = 0;
	private int resumeFileSizeEnc = 0;
	private int resumeFileSizeRaw = 0;

	/**
	 * Values 1 and 4 use wavRecorder and every other value uses mp3Recorder. onCreate,
	 * toggleRecording and finish() all switch the same way, so the other recorder field stays
	 * null.
	 */
	private int recordingFormat;

	/** Repetition interval of the main timing loop in milliseconds. */
	final int updateIntervalMs = 250;

	/**
	 * Handed to setResult in finish(). onCreate sets 9 once setup succeeds, and the field stays 0
	 * if setup fails before that point.
	 */
	private int stopCause;
	private Intent resultIntent;
	private Bundle resultExtras;
	private SharedPreferences prefs;

	/** Used for MP3 recording */
	private TaskAudioRecorderWithMp3Conv mp3Recorder;
	/** Used for WAV recording */
	private WavRecordingTask wavRecorder;

	private int sampleRate;

	ImageButton pauseButton;
	private ImageButton sendButton;

	boolean pauseIconShown = false;

	private boolean startedByShortcut = false;
	/**
	 * 0 means there is no shortcut. finishWithStop then reports cause 4 instead of 5.
	 */
	private long shortcutId = 0;

	private boolean isEmailShortcut(long id) {
		ShortcutPrefs shortPref = new ShortcutPrefs(this);
		// Type 1 is the only type treated as email. With any other type, getDestinationMode
		// returns 6 for a shortcut launch.
		return shortPref.getShortcutType(id) == 1;
	}

	final void finishWithCancel() {
		stopCause = 6;
		finish();
	}

	final void finishWithStop() {
		if (shortcutId != 0) {
			stopCause = 5;
		} else {
			stopCause = 4;
		}
		finish();
	}

	/**
	 * Removing first keeps at most one post pending, so repeated pauses or onResume calls never
	 * stack extra timer runs.
	 */
	private void scheduleTimer() {
		handler.removeCallbacks(timerRunnable);
		handler.postDelayed(timerRunnable, updateIntervalMs);
	}

	private void cancelTimer() {
		try {
			handler.removeCallbacks(timerRunnable);
		} catch (Exception e) {
		}
	}

	/**
	 * Reads the id from the intent again instead of using the shortcutId field, and returns 0 when
	 * the intent has no extras.
	 */
	private long getShortcutId() {
		long id = 0;
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			id = extras.getLong("com.quavonex.netmemoshortcutid", 0L);
		}
		return id;
	}

	/**
	 * Without a shortcut it returns 3 if Dropbox sending is on, else 2 with internal mail or 1
	 * without. For an email shortcut it returns 5 or 4 by the same mail setting, and any other
	 * shortcut gives 6. Example: no shortcut and send_to_dropbox true gives 3 whatever the mail
	 * setting.
	 */
	private int getDestinationMode() {
		long id = getShortcutId();
		if (id == 0) {
			if (isDropboxDisabled()) {
				if (isInternalMailEnabled()) {
					return 2;
				}
				return 1;
			}
			return 3;
		}
		if (isEmailShortcut(id)) {
			if (isInternalMailEnabled()) {
				return 5;
			}
			return 4;
		}
		return 6;
	}

	private boolean isDropboxDisabled() {
		return !PreferenceManager.getDefaultSharedPreferences(getBaseContext())
				.getBoolean("send_to_dropbox", false);
	}
	
	private boolean isInternalMailEnabled() {
		return PreferenceManager.getDefaultSharedPreferences(getBaseContext())
				.getBoolean("useinternalmail", false);
	}

	public void finishWithSaved() {
		stopCause = 1;
		finish();
	}

	public void setStopCause(int cause) {
		stopCause = cause;
	}

	/**
	 * isPaused is true while the recording is paused. The timer runs only during a pause, and the
	 * pause button image is swapped to match.
	 */
	public void toggleRecording() {
		if (isPaused) {
			isPaused = false;
			cancelTimer();
			// Update GUI
			pauseButton.setImageDrawable(getResources().getDrawable(
					R.drawable.ic_action_playback_pause4));

			// A failed resume ends the session with cause 2. finish() then calls setResult again
			// with that same cause.
			try {
				switch (recordingFormat) {
				case 1:
				case 4:
					wavRecorder.resume();
					break;
				default:
					mp3Recorder.resume();
					break;
				}
			} catch (Exception e) {
				setResult(2);
				stopCause = 2;
				finish();
			}

		} else {
			isPaused = true;

			// Update GUI
			try {
				// A NullPointerException here is swallowed, so a missing button or handler still
				// lets the recorder be paused below.
				pauseButton.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_blank));
				scheduleTimer();
			} catch (NullPointerException n) {
			}

			try {
				switch (recordingFormat) {
				case 1:
				case 4:
					wavRecorder.pause();
					break;
				default:
					mp3Recorder.pause();
					break;
				}
			} catch (Exception e) {
				// Error on pause
				setResult(2);
				stopCause = 2;
				finish();
			}
		}
	}

	@Override
	public void finish() {

		// Cancelled first, so the timer runnable cannot fire while the recorder is being stopped.
		cancelTimer();

		// The stats are read only after get() returns. Any exception is dropped, including
		// putExtra on a null resultIntent when onCreate failed before building it, and the result
		// is still set below.
		try {
			switch (recordingFormat) {
			case 1:
			case 4:
				wavRecorder.requestStop();
				wavRecorder.get();

				// Save stats
				resultIntent.putExtra("com.quavonex.netmemostats_duration",
						wavRecorder.getElapsedSeconds());
				resultIntent.putExtra("com.quavonex.netmemostats_filesize",
						wavRecorder.getSize());
				resultIntent.putExtra("com.quavonex.netmemostats_datasize",
						wavRecorder.getTotalBytes());
				resultIntent.putExtra("com.quavonex.netmemostats_samplerate",
						sampleRate);
				break;
			default:
				mp3Recorder.stop();
				mp3Recorder.get();

				// Save stats
				resultIntent.putExtra("com.quavonex.netmemostats_duration",
						mp3Recorder.getElapsedSeconds());
				resultIntent.putExtra("com.quavonex.netmemostats_filesize",
						mp3Recorder.getEncodedBytes());
				resultIntent.putExtra("com.quavonex.netmemostats_datasize",
						mp3Recorder.getBytesRecorded());
				resultIntent.putExtra("com.quavonex.netmemostats_samplerate",
						sampleRate);
				break;
			}
		} catch (Exception e) {
		}

		setResult(stopCause, resultIntent);

		super.finish();
	}

	@Override
	public void onBackPressed() {

		// A back press records cause 7 before finish() stops the recorder and sets the result.
		stopCause = 7;
		finish();

		super.onBackPressed();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		try {
			setContentView(R.layout.layout_recording);

			Bundle extras = getIntent().getExtras();

			// getExtras() returns null when the intent carries no extras. This line then throws,
			// and the catch at the end shows the error dialog.
			fileName = extras.getString("com.quavonex.netmemofilename");

			resumeMode = extras.getBoolean("com.quavonex.netmemoresumemode");
			resumeLength = extras.getInt("com.quavonex.netmemoresumelength");
			resumeFileSizeEnc = extras
					.getInt("com.quavonex.netmemoresumefilesizeenc");
			resumeFileSizeRaw = extras
					.getInt("com.quavonex.netmemoresumefilesizeraw");
			startedByShortcut = extras
					.getBoolean("com.quavonex.netmemostartedbyshortcut");
			shortcutId = extras.getLong("com.quavonex.netmemoshortcutid");

			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

			ShortcutPrefs shortPref = new ShortcutPrefs(this);

			prefs = PreferenceManager
					.getDefaultSharedPreferences(getBaseContext());

			ProgressBar progBar = ((ProgressBar) findViewById(R.id.recordingprogress));
			// Only shortcut launches recolour the bar: icon colour 2 is red, 3 is blue, and
			// anything else, including 1, uses the default drawable.
			if (startedByShortcut) {
				switch (shortPref.getIconColor(shortcutId)) {
				case 2:
					progBar.setProgressDrawable(getResources().getDrawable(
							R.drawable.my_progress_red));
					break;
				case 3:
					progBar.setProgressDrawable(getResources().getDrawable(
							R.drawable.my_progress_blue));
					break;
				case 1:
				default:
					progBar.setProgressDrawable(getResources().getDrawable(
							R.drawable.my_progress));
					break;
				}
				progBar.invalidate();
			}

			// An empty string, which the default branch leaves in place, hides the "To:" field
			// below.
			String destinationStr = "";
			switch (getDestinationMode()) {
			case 1:
			case 2:
				destinationStr = prefs.getString("destinationEmailAddress",
						getString(R.string.default_email_address));
				break;
			case 4:
			case 5:
				destinationStr = shortPref.getEmail(shortcutId);
				break;
			// Both Dropbox modes show "Dropbox" or "Dropbox - folder" and swap the send button
			// icon. The same button is looked up again below to attach its listener.
			case 3:
				String destinationFolder = prefs.getString("dropbox_destination_subfolder", "");
				if (destinationFolder.compareTo("") == 0) {
					destinationStr = "Dropbox";
				} else {
					destinationStr = "Dropbox - " + destinationFolder;
				}
				sendButton = (ImageButton) findViewById(R.id.presstostopandsend);
				sendButton.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_action_dropbox5));
				break;
			case 6:
				String dropboxFolder = shortPref.getDropboxFolder(shortcutId);
				if (dropboxFolder.compareTo("") == 0) {
					destinationStr = "Dropbox";
				} else {
					destinationStr = "Dropbox - " + dropboxFolder;
				}
				sendButton = (ImageButton) findViewById(R.id.presstostopandsend);
				sendButton.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_action_dropbox5));
				break;
			default:
				break;
			}

			TextView infoTo = ((TextView) findViewById(R.id.info_field_to));
			if (destinationStr.compareTo("") == 0) {
				infoTo.setVisibility(View.GONE);
			} else {
				destinationStr = "To: " + destinationStr;
				infoTo.setVisibility(View.VISIBLE);
			}
			infoTo.setText(destinationStr);

			// Initialize timer display
			TextView recordingTimer = ((TextView) findViewById(R.id.recording_timer));
			recordingTimer.setText("00:00 of 00:00");
			recordingTimer.setTypeface(Typeface.MONOSPACE);
			recordingTimer.refreshDrawableState();

			// Set up first button: "Press to stop and send"
			sendButton = (ImageButton) findViewById(R.id.presstostopandsend);
			sendButton.setOnClickListener(new RecordingSendClickListener(this));

			// Set up second button: "Press to pause/resume"
			pauseButton = (ImageButton) findViewById(R.id.presstopauseresume);
			pauseButton
					.setOnClickListener(new RecordingPauseClickListener(this));

			// Sets up the handler to fire update messages every 250 ms
			handler = new Handler();
			timerRunnable = new RecordingBlinkRunnable(this);

			// Set up third button: "Press to discard"
			((ImageButton) findViewById(R.id.presstodiscard))
					.setOnClickListener(new RecordingDiscardClickListener(this));

			// Set up fourth button: "Press for preferences"
			((ImageButton) findViewById(R.id.prefs))
					.setOnClickListener(new RecordingPrefsClickListener(this));

			int minutes;
			int seconds;
			boolean isRecordingLengthManual = false;

			prefs = PreferenceManager
					.getDefaultSharedPreferences(getBaseContext());

			// Set maximum recording length in minutes and seconds
			if (startedByShortcut) {
				// The stored length is a total number of seconds, split here. Example: 150 gives 2
				// minutes 30 seconds, and the "20" default gives 0 minutes 20 seconds.
				int recordTime = shortPref.getCustomRecordingLength(shortcutId);
				minutes = recordTime / 60;
				seconds = recordTime % 60;
				isRecordingLengthManual = shortPref
						.isCustomRecordingEnabled(shortcutId);

			} else {
				int recordTime = Integer.parseInt(prefs.getString(
						"customreclength", "20"));
				minutes = recordTime / 60;
				seconds = recordTime % 60;
				isRecordingLengthManual = prefs.getBoolean("usecustomreclength",
						false);
			}

			// The zeros are placeholders. Each format case below replaces them with that format's
			// resource limits.
			if (!isRecordingLengthManual) {
				minutes = 0;
				seconds = 0;
			}

			// A non-numeric preference value throws NumberFormatException, which reaches the error
			// dialog.
			recordingFormat = Integer
					.parseInt(prefs.getString(
							getString(R.string.prefs_key_recording_sound_format),
							getResources().getString(
									R.string.default_recording_format)));

			// This part grabs a valid audio sampling rate on devices:
			switch (recordingFormat) {
			// Formats 1 and 6 ask AudioRecordHelper with false and all others ask with true. The
			// same sampleRate goes into the size limit and the result stats.
			case 1:
			case 6:
				sampleRate = AudioRecordHelper.getSampleRate(false);
				break;
			default:
				sampleRate = AudioRecordHelper.getSampleRate(true);
				break;
			}

			// Initialize the recorder with the appropriate recording
			// format and with the recording time specific in the
			// Preferences.
			// This step also starts the recording given the setup.
			int tryCount = 0;

			int tryLimit = 5;

			// Each pass builds and executes one recorder, and the break after the switch leaves
			// the loop, so tryCount is still 0 when the first try works. A failure waits and
			// retries, and the fifth failure throws to the outer catch.
			for (; tryCount < tryLimit; tryCount++) {

				try {

					switch (recordingFormat) {
					case 6:

						if (!isRecordingLengthManual) {
							minutes = getResources()
									.getInteger(
											R.integer.mp3_lo_maximum_rec_time_in_minutes_part);
							seconds = getResources()
									.getInteger(
											R.integer.mp3_lo_maximum_rec_time_in_seconds_part);
						}

						// The last argument is the limit in seconds times 2 times sampleRate.
						// Example: 1 minute 30 seconds at 44100 gives 90 * 2 * 44100 = 7,938,000.
						mp3Recorder = new TaskAudioRecorderWithMp3Conv(this,
								sampleRate, 9, 27, fileName, resumeMode,
								resumeLength, resumeFileSizeEnc,
								resumeFileSizeRaw,
								getString(R.string.path_to_filestorage),
								minutes,
								seconds,
								((minutes * 60) + seconds) * 2 * sampleRate * 1);

						mp3Recorder.execute("dummy");
						break;
					case 1:

						if (!isRecordingLengthManual) {
							minutes = getResources()
									.getInteger(
											R.integer.wav_lo_maximum_rec_time_in_minutes_part);
							seconds = getResources()
									.getInteger(
											R.integer.wav_lo_maximum_rec_time_in_seconds_part);
						}

						wavRecorder = new WavRecordingTask(this, sampleRate,
								fileName, resumeMode, resumeLength,
								resumeFileSizeEnc, resumeFileSizeRaw,
								getString(R.string.path_to_filestorage),
								minutes,
								seconds,
								((minutes * 60) + seconds) * 2 * sampleRate * 1);

						wavRecorder.execute("dummy");

						break;
					case 4:

						if (!isRecordingLengthManual) {
							minutes = getResources()
									.getInteger(
											R.integer.wav_hi_maximum_rec_time_in_minutes_part);
							seconds = getResources()
									.getInteger(
											R.integer.wav_hi_maximum_rec_time_in_seconds_part);
						}

						wavRecorder = new WavRecordingTask(this, sampleRate,
								fileName, resumeMode, resumeLength,
								resumeFileSizeEnc, resumeFileSizeRaw,
								getString(R.string.path_to_filestorage),
								minutes,
								seconds,
								((minutes * 60) + seconds) * 2 * sampleRate * 1);

						wavRecorder.execute("dummy");
						break;
					default:

						if (!isRecordingLengthManual) {
							minutes = getResources()
									.getInteger(
											R.integer.mp3_hi_maximum_rec_time_in_minutes_part);
							seconds = getResources()
									.getInteger(
											R.integer.mp3_hi_maximum_rec_time_in_seconds_part);
						}

						mp3Recorder = new TaskAudioRecorderWithMp3Conv(this,
								sampleRate, 9, 55, fileName, resumeMode,
								resumeLength, resumeFileSizeEnc,
								resumeFileSizeRaw,
								getString(R.string.path_to_filestorage),
								minutes,
								seconds,
								((minutes * 60) + seconds) * 2 * sampleRate * 1);

						mp3Recorder.execute("dummy");
						break;
					}

					break;
				} catch (Exception e) {

					// The sleep happens only between tries, never after the last one.
					if (tryCount < (tryLimit - 1)) {
						// wait before trying again
						try {
							Thread.sleep(100); // millis
						} catch (Exception e2) {
						}
					} else {
						// When all tries fail:
						throw new Exception(
								"Could not access the microphone for recording. "
										+ "Probable causes:"
										+ "\n* Another app is using it"
										+ "\n* The selected recording format is not supported on this device (try selecting another format in Netmemo Preferences)");
					}
				}
			}

			// Report start recording Try-count to Flurry
			Map<String, String> countMap = new HashMap<String, String>();
			// Reports the number of tries used, so a success on the first try reports "1".
			countMap.put("Start Recording Try-Count", "" + (tryCount + 1));
			FlurryAgent.onEvent(
					getString(R.string.flurry_event_id_sys_start_recording_try_count),
					countMap);

			// 9 marks a live session. onPause uses it to finish, and so stop the recorder, when
			// the activity leaves the foreground.
			stopCause = 9;
			resultExtras = new Bundle();
			resultIntent = new Intent();
			resultIntent.putExtras(resultExtras);
			setResult(9, resultIntent);

		} catch (Exception e) {
			// On any setup failure, stopCause has not been set to 9. The finish() below therefore
			// returns the failing cause, and exceptions from a recorder that was never built are
			// dropped.
			Intent intent = new Intent(getBaseContext(),
					ActivityErrorDialog.class);
			intent.putExtra(
					Intent.EXTRA_TEXT,
					"Hmm... something went wrong. Here's what Android OS has to say about it:\n"
							+ e.toString());
			startActivity(intent);
			finish();

			AudioRecordHelper.probeMinBufferSizes();
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		// Only a live session (cause 9) is finished here. Sessions already ended by a button keep
		// their cause for the report below.
		switch (stopCause) {
		case 9:
			finish();
			break;
		}

		// Report stop recording cause to Flurry
		Map<String, String> countMap = new HashMap<String, String>();
		countMap.put("Recording stop cause", "" + stopCause);
		FlurryAgent.onEvent(
				getString(R.string.flurry_event_id_sys_stop_recording_cause),
				countMap);

		super.onPause();
	}

	@Override
	protected void onResume() {

		super.onResume();

		// onStop cancelled the timer, so a session that is still paused needs it posted again.
		if (isPaused) {
			scheduleTimer();
		}

		// Loads the ad banner of the activity
		if (getResources()
				.getBoolean(
						R.bool.enable_ads)) {
			// The ad is loaded only when the enable_ads resource is true.
			AdView adview = ((AdView) findViewById(R.id.adView_recording));
			adview.loadAd(new AdRequest());
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		FlurryAgent.onStartSession(this, getString(R.string.flurry_id));
	}

	@Override
	protected void onStop() {
		try {
			cancelTimer();
		} catch (Exception e) {
		}
		// Closes the analytics session that onStart opened.
		FlurryAgent.onEndSession(this);
		super.onStop();
	}
}
