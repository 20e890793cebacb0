/*
 * Keeps the state of a paused recording per rowId in the private SharedPreferences file
 * "pauseresumeprefs". saveRecording writes all eight values and commits once, the getters read
 * them back one at a time, and clearRecording removes the same eight keys. Each key is a fixed
 * name with rowId appended directly, so "recorded_soundformat" for rowId 42 becomes
 * "recorded_soundformat42".
 */
package com.quavonex.netmemocommon.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class PauseResumeStore {
	private String prefsName;
	private SharedPreferences prefs;
	/**
	 * One editor is created in the constructor and shared by saveRecording and clearRecording.
	 * Each of those ends with commit, which writes synchronously and returns whether it succeeded;
	 * that result is ignored here.
	 */
	private SharedPreferences.Editor editor;
	
	public PauseResumeStore( Context context) {
		prefsName = "pauseresumeprefs";
		prefs = context.getSharedPreferences( prefsName, Context.MODE_PRIVATE);
		editor = prefs.edit();
	}
	
	/**
	 * The key names here must stay identical to those in the getters and in clearRecording, or a
	 * saved value is read back as its default or survives a clear.
	 */
	public void saveRecording( boolean lastRecordingPaused, long rowId, 
			String fileName, String destination, int recordedLengthInSeconds, 
			int recordedLengthInBytesEncoded, 
			int recordedLengthInBytesRaw, 
			int recordedSoundFormat, int customRecordingDuration) {
		editor.putBoolean( "last_recording_paused" + rowId, lastRecordingPaused);
		editor.putString( "file_name_of_last_recording" + rowId, fileName);
		editor.putInt("recorded_length_in_seconds" + rowId, recordedLengthInSeconds);
		editor.putInt("recorded_size_in_bytes_encoded" + rowId, recordedLengthInBytesEncoded);
		editor.putInt("recorded_size_in_bytes_raw" + rowId, recordedLengthInBytesRaw);
		editor.putInt("recorded_soundformat" + rowId, recordedSoundFormat);
		editor.putInt("custom_recording_duration" + rowId, customRecordingDuration);
		editor.putString( "destination_of_last_recording" + rowId, destination);
		editor.commit();
	}
	
	/**
	 * Returns false when nothing was saved for rowId, so a rowId that was never saved and one that
	 * was cleared look the same.
	 */
	public boolean isLastRecordingPaused( long rowId) {
		return prefs.getBoolean( "last_recording_paused" + rowId, false);
	}
	
	public String getFileName( long rowId) {
		return prefs.getString( "file_name_of_last_recording" + rowId, null);
	}
	
	/**
	 * Each numeric getter returns 0 for a missing key, which cannot be told apart from a stored 0.
	 */
	public int getLengthSeconds( long rowId) {
		return prefs.getInt("recorded_length_in_seconds" + rowId, 0);
	}
	
	public int getEncodedSize( long rowId) {
		return prefs.getInt("recorded_size_in_bytes_encoded" + rowId, 0);
	}
	
	public int getRawSize( long rowId) {
		return prefs.getInt("recorded_size_in_bytes_raw" + rowId, 0);
	}
	
	public int getSoundFormat( long rowId) {
		return prefs.getInt("recorded_soundformat" + rowId, 0);
	}
	
	public int getCustomDuration( long rowId) {
		return prefs.getInt("custom_recording_duration" + rowId, 0);
	}
	
	public String getDestination( long rowId) {
		return prefs.getString( "destination_of_last_recording" + rowId, null);
	}
	
	public void clearRecording( long rowId) {
		// Any exception while removing or committing is swallowed, so a failed clear leaves the
		// old values readable without telling the caller.
		try {
			editor.remove( "last_recording_paused" + rowId);
			editor.remove( "file_name_of_last_recording" + rowId);
			editor.remove("recorded_length_in_seconds" + rowId);
			editor.remove("recorded_size_in_bytes_encoded" + rowId);
			editor.remove("recorded_size_in_bytes_raw" + rowId);
			editor.remove("recorded_soundformat" + rowId);
			editor.remove("custom_recording_duration" + rowId);
			editor.remove("destination_of_last_recording" + rowId);
			editor.commit();
		}
		catch( Exception e) {
		
		}
	}	
}
