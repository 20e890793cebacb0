package com.quavonex.netmemocommon.utils;

import android.os.Environment;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.text.ParsePosition;
import java.util.Date;

/**
 * A recording's file: fileName in external storage plus folder, the same path NetMemoService
 * builds, so folder starts and ends with "/".
 */
public class Mp3FileWriter {
	/**
	 * Age given for a name that does not start with a time stamp; it exceeds every limit, so such
	 * a recording is never offered for resuming.
	 */
	private static final long UNKNOWN_AGE_SECONDS = Long.MAX_VALUE;

	private File file;

	public Mp3FileWriter(String fileName, String folder) {
		file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + folder + fileName);
	}

	/**
	 * Creates the folder, then opens the file, appending to it when asked; returns null when the
	 * file cannot be opened.
	 */
	public BufferedOutputStream open(boolean append) {
		// The result is ignored. If the folder cannot be made, opening fails below and returns
		// null.
		file.getParentFile().mkdirs();
		try {
			return new BufferedOutputStream(new FileOutputStream(file, append));
		} catch (FileNotFoundException e) {
			// Callers must check for null, because the cause of the failure is dropped.
			return null;
		}
	}

	public File getFile() {
		return file;
	}

	/**
	 * The recorders already write the finished file, so this only hands it over; a missing file
	 * throws.
	 */
	public File convert() throws FileNotFoundException {
		if (!file.exists()) {
			throw new FileNotFoundException(file.getPath());
		}
		return file;
	}

	/**
	 * Seconds since the recording began, read from the "yyMMdd_kkmmss" stamp at the start of the
	 * name. kk is taken as 1-24, 24 being hour 00 of that day; 00 is read too, since Android's
	 * DateFormat writes 'k' as 0-23. A null or unreadable name gives UNKNOWN_AGE_SECONDS.
	 */
	public static long getDurationSeconds(String fileName) {
		if (fileName == null) {
			return UNKNOWN_AGE_SECONDS;
		}
		// If reading with kk fails, the same text is tried again with HH.
		Date start = parseStamp(fileName, "yyMMdd_kkmmss");
		if (start == null) {
			start = parseStamp(fileName, "yyMMdd_HHmmss");
		}
		if (start == null) {
			return UNKNOWN_AGE_SECONDS;
		}
		// Example: a 12:00:00 stamp read at 12:05:30 the same day gives 330. A stamp later than
		// the clock gives a negative value.
		return (System.currentTimeMillis() - start.getTime()) / 1000;
	}

	private static Date parseStamp(String fileName, String pattern) {
		SimpleDateFormat stampFormat = new SimpleDateFormat(pattern);
		// Non-lenient, so an out-of-range field such as month 13 gives null instead of rolling
		// over.
		stampFormat.setLenient(false);
		// This parse form returns null instead of throwing, and ignores whatever follows the
		// stamp, such as ".mp3".
		return stampFormat.parse(fileName, new ParsePosition(0));
	}
}
