package com.quavonex.netmemocommon.utils;

import android.media.AudioFormat;
import android.media.AudioRecord;

/**
 * Helpers for picking a sample rate that AudioRecord accepts on this device.
 */
public class AudioRecordHelper {
	
	/**
	 * Calls getMinBufferSize for every encoding, channel and rate combination and discards each
	 * result, so the only effect is the calls themselves; any exception is swallowed.
	 */
	public static void probeMinBufferSizes() {
		try {
			int[] AUDIO_RECORD_PARAMS_ENCODING = {AudioFormat.ENCODING_DEFAULT, AudioFormat.ENCODING_PCM_8BIT, AudioFormat.ENCODING_PCM_16BIT};
			int[] AUDIO_RECORD_PARAMS_CHANNEL = {AudioFormat.CHANNEL_IN_DEFAULT, AudioFormat.CHANNEL_IN_MONO};
			int[] AUDIO_RECORD_PARAMS_SAMPLERATES = {8000, 11025, 16000, 22050, 44100};
			
			for( int encoding : AUDIO_RECORD_PARAMS_ENCODING) {
				for( int channel : AUDIO_RECORD_PARAMS_CHANNEL) {
					for( int sampleRate : AUDIO_RECORD_PARAMS_SAMPLERATES) {	
						AudioRecord.getMinBufferSize(sampleRate, channel, encoding);
					}
				}
			}
		}
		catch( Exception e) {  
		
		}
	}
	
	/**
	 * Returns the first sample rate with a valid minimum buffer size for
	 * mono 16-bit PCM, trying from highest or lowest depending on tryHigh.
	 */
	@SuppressWarnings("deprecation")
	public static int getSampleRate( boolean tryHigh) {
		try {
			int[] AUDIO_RECORD_PARAMS_HIGH = { 22050, 16000, 11025, 8000 };
			int[] AUDIO_RECORD_PARAMS_LOW = { 8000, 11025, 16000, 22050 };
			// The order decides the result: the first accepted rate wins, so the high list yields
			// the largest accepted rate and the low list the smallest.
			int[] AUDIO_RECORD_PARAMS = tryHigh ? AUDIO_RECORD_PARAMS_HIGH : AUDIO_RECORD_PARAMS_LOW;
			
			for( int sampleRate : AUDIO_RECORD_PARAMS) {
				int bufferSize = AudioRecord.getMinBufferSize(sampleRate,
						AudioFormat.CHANNEL_IN_MONO,
						AudioFormat.ENCODING_PCM_16BIT);
				// getMinBufferSize signals an unsupported or invalid combination with a negative
				// error code, so only a positive size counts as accepted.
				if( bufferSize > 0) {
					return sampleRate;
				}
			}
			// Reached only when every rate gave zero or a negative size, so the result is the
			// first rate tried, as in the catch below.
			return tryHigh ? 22050 : 8000;
		}
		catch( Exception e) {
			// sample rate failure
			return tryHigh ? 22050 : 8000;
		}
	}
}
