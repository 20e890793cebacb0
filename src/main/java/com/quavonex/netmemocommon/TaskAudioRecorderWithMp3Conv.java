/*
 * Runs recordAndEncode as an AsyncTask's background work. It reads 16-bit microphone PCM into
 * pcmBuffer, encodes each chunk natively and appends the output through the BufferedOutputStream
 * from Mp3FileWriter. The UI thread controls it with pause, resume and stop, which only set
 * volatile flags that the loop checks. A TaskPositionListener given this task is notified every
 * half second of audio and can call refreshDisplay, getElapsedSeconds and the byte getters. For a
 * resumed recording, the byte count and timer start from the previous raw size and length, so the
 * limits cover both sessions. At the end the recorder is released, the encoder flushed and
 * cleared, and a stop cause passed to the ActivityRecording.
 */
package com.quavonex.netmemocommon;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.AudioRecord.OnRecordPositionUpdateListener;
import android.media.MediaRecorder.AudioSource;
import android.os.AsyncTask;
import android.os.Process;
import android.util.Log;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quavonex.netmemocommon.utils.Mp3FileWriter;
import com.quavonex.netmemocommon.utils.RecordingTimer;

import java.io.BufferedOutputStream;

/**
 * Records microphone PCM and encodes it to MP3 through the native lamewrap library. It stops on
 * user request, on a read or write error, or at the byte limit.
 */
public class TaskAudioRecorderWithMp3Conv extends AsyncTask {

	private AudioRecord recorder = null;
	
	private BufferedOutputStream output;
	
	private OnRecordPositionUpdateListener positionListener;

	/**
	 * Counts raw PCM bytes, including the resumed raw size; it is compared with maxBytes and
	 * turned into elapsed seconds.
	 */
	private int bytesRecorded = 0;
	private int recorderBufferSize;
	private int pcmBufferSize;
	private byte[] pcmBuffer;
	private boolean limitReached = false;
	/**
	 * volatile because stop() writes it from another thread while the background loop reads it;
	 * paused follows the same rule.
	 */
	private volatile boolean stopRequested = false;
	private int maxBytes;
	private boolean debug = false;
	private ActivityRecording activity;
	private volatile boolean paused = false;
	// Set when a write of the MP3 file fails; the task then ends with stop cause 2.
	private boolean writeFailed = false;
	private boolean appendMode = false;
	/**
	 * The three resume values describe the earlier session's length, encoded size and raw size.
	 */
	private int resumeLength = 0;
	private int resumeFileSizeEnc = 0;
	private int resumeFileSizeRaw = 0;
	private String folder;
	private String fileName;
	private int sampleRate;
	private int channels;
	private int bitrate;

	private RecordingTimer progressView;
	
	/**
	 * The native methods come from lamewrap. encoderProcess takes a sample count, not a byte
	 * count, and returns how many encoded bytes it wrote into out.
	 */
	public native int encoderInit(int inSamplerate, int inChannel, int inSampleBitrate, int quality);
	public native int encoderProcess(byte[] buffer, int sampleCount, byte[] out, int out_size);
	public native void encoderClear();

	static {
		// Loaded once when the class initializes, before any native method can be called.
		System.loadLibrary("lamewrap");
	}
	
	public TaskAudioRecorderWithMp3Conv(ActivityRecording activity, 
			int sampleRate, 
			int channels, 
			int bitrate, 
			String fileName, 
			boolean append, 
			int resumeLength,
			int resumeFileSizeEnc,
			int resumeFileSizeRaw,
			String folder,
			int maxMinutes,
			int maxSeconds,
			int byteLimit)
	{
		super();
		
		if(debug)
			Log.d("TaskAudioRecorderWithMp3Conv", "constructor");

		this.folder = folder;
		this.fileName = fileName;
		this.sampleRate = sampleRate;
		this.channels = channels;
		this.bitrate = bitrate;

		this.activity = activity;
		this.maxBytes = byteLimit;
		this.appendMode = append;
		this.resumeLength = resumeLength;
		this.resumeFileSizeEnc = resumeFileSizeEnc;
		this.resumeFileSizeRaw = resumeFileSizeRaw;
		
		// Must run before the state check below and before recordAndEncode, which uses pcmBuffer
		// and pcmBufferSize.
		setupRecorder();
		
		// The state is only logged when debug is set.
		switch(recorder.getState()) {
		case AudioRecord.STATE_INITIALIZED:
			if(debug)
				Log.d("PrerecordingTask", "State initialized");
			break;
		case AudioRecord.STATE_UNINITIALIZED:
			if(debug)
				Log.d("PrerecordingTask", "State uninitialized");
			break;
		}
		
		TextView elapsedTime = (TextView)activity.findViewById(ViewIds.recording_timer);
		
		// The timer gets the limits and the resumed length, so its display continues from the
		// earlier session.
		progressView = new RecordingTimer(elapsedTime, maxMinutes, maxSeconds, resumeLength, (ProgressBar)activity.findViewById(ViewIds.recordingprogress));
	
		// bytesRecorded starts at the resumed raw size, not at 0, so the first byte-limit check and
		// getElapsedSeconds include it.
		this.bytesRecorded = resumeFileSizeRaw;
	}
	
	/**
	 * Initialize internal variables
	 */
	private void setupRecorder() {
		int channelConfig;
		
		// The switch value is a constant, so mono is always chosen; the switch below likewise
		// always picks 16-bit PCM.
		switch(1) {
		case 1:
			channelConfig = AudioFormat.CHANNEL_IN_MONO;
			break;
		case 2:
			channelConfig = AudioFormat.CHANNEL_IN_STEREO;
			break;
		default:
			channelConfig = AudioFormat.CHANNEL_INVALID;
			break;
		}
		
		int audioFormat;

		switch(16) {
		case 8:
			audioFormat = AudioFormat.ENCODING_PCM_8BIT;
			break;
		case 16:
			audioFormat = AudioFormat.ENCODING_PCM_16BIT;
			break;
		default:
			audioFormat = AudioFormat.ENCODING_INVALID;
			break;
		}
		
		int minBufferSize = AudioRecord.getMinBufferSize(sampleRate, channelConfig, audioFormat);
		
		// The minimum is raised to at least 1024, which also covers a negative error result. E.g.
		// a minimum of 3584 gives a recorder buffer of 71680 bytes and a read buffer of 17920
		// bytes.
		int recordingBufferMultiplier = Math.max(1024, minBufferSize);
		
		recorderBufferSize = recordingBufferMultiplier * 20;
		
		if(debug){
			Log.d("TaskAudioRecorder", "Channels: " + channels);
			Log.d("TaskAudioRecorder", "Bit rate: " + bitrate);
			Log.d("TaskAudioRecorder", "Recorder buffer size: " + recorderBufferSize);
		}
		
		recorder = new AudioRecord(AudioSource.MIC,
				sampleRate,
				channelConfig,
				audioFormat,
				recorderBufferSize);
		
		if(debug)
			Log.d("PrerecordingTask", "Is recording? " + recorder.getRecordingState());
		
		pcmBufferSize = recordingBufferMultiplier * 5;
		pcmBuffer = new byte[pcmBufferSize];
		
		if(debug)
			Log.d("PrerecordingTask", "PCM Buffer Size: " + pcmBufferSize);
		
		// Position notifications every 0.5 seconds
		int notificationPeriod = sampleRate / 2;
		this.positionListener = new TaskPositionListener(this);
		recorder.setPositionNotificationPeriod(notificationPeriod);
		recorder.setRecordPositionUpdateListener(positionListener);
	}
	
	int outputSize;
	byte[] outBuffer;
	int encodedSize;
	int maxEncoded = 0;
	
	protected Integer recordAndEncode(String... params) {
		publishProgress(new Integer[]{0});
		
		Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_AUDIO);
		
		// Sized from the sample count as samples × 1.25 + 7200. E.g. a 17920-byte buffer is 8960
		// samples, giving 11200 + 7200 = 18400 bytes.
		outputSize = (int)((pcmBufferSize / 2.0f)*1.25) + 7200;
		outBuffer = new byte[outputSize];
		
		Mp3FileWriter writer = new Mp3FileWriter(this.fileName, this.folder);
		
		// Append mode lets a resumed recording continue the existing file.
		output = writer.open(appendMode);

		encoderInit(this.sampleRate, this.channels, bitrate, 0);
		
		if(debug)
			Log.d("TaskAudioRecorderWithMp3Conv", "Bit rate: " + bitrate);
		
		if(debug)
			Log.d("PrerecordingTask", "Before dead lock");
		
		if(debug)
			Log.d("Timer", "Start timer");

		// startRecording is tried up to five times, with a 100 ms pause after each
		// IllegalStateException.
		for(int tries = 0; tries < 5; tries++) {
			try {
				recorder.startRecording();
				break;
			} catch(IllegalStateException e) {
				try {
					Thread.sleep(100);
				} catch(InterruptedException e1) {
					
				}
			}
		}

		// Recording loop: read PCM data from the microphone and encode it
		while(true){
			
			// While paused, the recorder is stopped and the flag is checked every 200 ms; once
			// cleared, recording restarts before the next read.
			if(paused)
			{
				recorder.stop();
				
				try
				{
					Thread.sleep(200L);
				}
				catch(InterruptedException ex)
				{
					
				}
				
				if(paused)
				{
					continue;
				}
				else
				{
					if(debug)
						Log.d("PrerecordingTask", "paused == false");
					recorder.startRecording();
				}
			}
			
			// read blocks until it has up to pcmBufferSize bytes or fails.
			int bytesRead = recorder.read(pcmBuffer, 0, pcmBufferSize);
			
			// Only process if we actually read data from the recording buffer
			if(bytesRead > 0) {
				bytesRecorded += bytesRead;
				
				// Convert the raw data to mp3 format using the native methods
				encodedSize = encoderProcess(pcmBuffer, bytesRead / 2, outBuffer, outputSize);
				if(encodedSize > 0) {
					
					encodedTotal += encodedSize;
					
					try {
						output.write(outBuffer, 0, encodedSize);
					} catch (Exception e) {
						writeFailed = true;
						break;
					}
				}
			}
			
			// If bytesRead is < 0 it's an error
			if(bytesRead < 0) {
	            if (debug)
	            	Log.d("PrerecordingTask", "recording failed");
				break;
			}
			
			// If we've buffered too many bytes, finish up
			if(bytesRecorded > maxBytes)
			{
				limitReached = true;
				if(debug)
					Log.d("PrerecordingTask", "max recording length reached");
				break;
			}
			
			// Checked last, so the chunk already read before a stop is still encoded and written.
			if(stopRequested) {
				if(debug)
					Log.d("PrerecordingTask", "user stop request received");
				break;
			}
		}

		// The microphone is released before flushing, since no more PCM is needed.
		releaseRecorder();
				
		// Encode the rest
		if(debug)
			Log.d("recording","flushing...");
		
		// Calling the encoder with 0 samples drains its buffered frames until it returns no bytes;
		// a write error here sets writeFailed but draining continues.
		do {
			encodedSize = encoderProcess(pcmBuffer, 0, outBuffer, outputSize);

			if(debug)
				Log.d("encoderProcess", "do / while: " + encodedSize);
			
			// maxEncoded is used only in the debug log below.
			if(encodedSize > maxEncoded)
				maxEncoded = encodedSize;
			
			if(encodedSize > 0) {
				encodedTotal += encodedSize;
				try {
					output.write(outBuffer, 0, encodedSize);
					
				}
				catch(Exception ex) {
					writeFailed = true;
				}
			}
			
		} while(encodedSize > 0);
		if(debug)
			Log.d("encoderProcess", "Max encoded bytes: " + maxEncoded);
		
		// A failure to flush or close also counts as a write failure.
		try {
			output.flush();
			output.close();
		} catch(Exception e) {
			writeFailed = true;
		}
		
		encoderClear();
		// If both flags are set, setStopCause is called twice and 2 is passed last.
		if(limitReached) {
	    	if(debug)
	    		Log.d("stop cause","limit");
	        activity.setStopCause(1);
	    }
		if(writeFailed) {
			// 2: the recording could not be written in full
			activity.setStopCause(2);
		}

		return 0;
	}
	
	public void stop() {
		this.stopRequested = true;
		// Clearing paused lets a paused loop leave its wait, restart the recorder and reach the
		// stop check after one read.
		this.paused = false;
	}
	
	protected void onRecordingFinished(Integer result) {
		// The activity is closed only after a limit stop or a write failure; a user stop leaves it
		// open.
		if (limitReached || writeFailed) {
			activity.finish();
		}
		super.onPostExecute(result);
	}
	
	public void updateProgress(Integer... time){
	}
	
	public int getElapsedSeconds() {
		// Assumes 16 bits per sample and one channel, e.g. 882000 bytes at 44100 Hz give 7056000 /
		// 705600 = 10 seconds.
		return (int) (bytesRecorded * 8L / (sampleRate * 16));
	}
	
	public void refreshDisplay() {
		// Delegates the display update to the RecordingTimer built in the constructor.
		progressView.tick();
	}
	
	/**
	 * Sums only this session's encoder output; resumeFileSizeEnc is not added.
	 */
	int encodedTotal = 0;
	
	public int getEncodedBytes(){
		return encodedTotal;
	}
	
	public int getBytesRecorded() {
		return bytesRecorded;
	}
	
	public void releaseRecorder() {
		if(recorder != null){
			if(debug)
				Log.d("TaskAudioRecorderWithMp3Conv", "Releasing recorder.");
			
			// stop is called only while recording, release is always attempted, and exceptions
			// from either are swallowed.
			if(recorder.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
				try {
					recorder.stop();
				} catch (Exception e) {}
			}
			
			// Ensure the recorder is released
			try {
				recorder.release();
			} catch (Exception e) { }
		}
	}
	
	public void pause() {
		this.paused = true;
	}
	
	public void resume() {
		this.paused = false;
	}
	
	

	@Override
	protected Object doInBackground(Object[] params) {
		// The AsyncTask parameters are ignored, and recordAndEncode's Integer becomes the result.
		return this.recordAndEncode();
	}
	
	@Override
	protected void onPostExecute(Object result) {
		onRecordingFinished((Integer) result);
	}
	
	@Override
	public void onProgressUpdate(Object[] time){
		updateProgress((Integer[]) time);
	}
	
	@Override
	protected void onCancelled() {
		// Cancelling releases the microphone through the same path used at the end of recording.
		releaseRecorder();
		super.onCancelled();
	}
}
