/*
 * Exposes integer resource ids for the mp3 and wav, lo and hi recording-time limits, plus one abc_
 * count, as public constants copied from R. Each field holds an id, not the number;
 * Resources.getInteger(id) reads the value.
 */
package com.quavonex.netmemocommon;

public final class IntegerRes {

	/**
	 * Minutes and seconds parts are separate ids, so each part needs its own getInteger read.
	 */
	public final static int mp3_lo_maximum_rec_time_in_minutes_part = R.integer.mp3_lo_maximum_rec_time_in_minutes_part;
	public final static int mp3_lo_maximum_rec_time_in_seconds_part = R.integer.mp3_lo_maximum_rec_time_in_seconds_part;
	public final static int mp3_hi_maximum_rec_time_in_minutes_part = R.integer.mp3_hi_maximum_rec_time_in_minutes_part;
	public final static int mp3_hi_maximum_rec_time_in_seconds_part = R.integer.mp3_hi_maximum_rec_time_in_seconds_part;
	public final static int wav_lo_maximum_rec_time_in_minutes_part = R.integer.wav_lo_maximum_rec_time_in_minutes_part;
	public final static int wav_lo_maximum_rec_time_in_seconds_part = R.integer.wav_lo_maximum_rec_time_in_seconds_part;
	public final static int wav_hi_maximum_rec_time_in_minutes_part = R.integer.wav_hi_maximum_rec_time_in_minutes_part;
	public final static int wav_hi_maximum_rec_time_in_seconds_part = R.integer.wav_hi_maximum_rec_time_in_seconds_part;
    public final static int abc_max_action_buttons = R.integer.abc_max_action_buttons;
}
