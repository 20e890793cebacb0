/*
 * Exercises recording end to end. ShadowAudioRecord is given a Mic source, and the main screen's
 * record button yields the intent ActivityRecording is built from, so its recorder reads only what
 * the test has fed. Tests release bytes with feed() and poll with waitFor, which idles the main
 * looper so work posted from the recorder runs. They then press stop, pause or discard and inspect
 * the result code, the result extras and the file under netmemo on external storage. Result
 * intents go back to the main screen through receiveResult to check its next step. recordingIntent
 * always holds the latest recording intent.
 */
package com.quavonex.netmemocommon;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioRecord;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.quavonex.netmemocommon.utils.Mp3FileWriter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioRecord;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.function.BooleanSupplier;

/**
 * Recording: the record button, ActivityRecording with the WAV and MP3 recorders
 * fed by a microphone, pause, discard, the length limit, and resuming a recording that was left.
 */
@RunWith(RobolectricTestRunner.class)
public class RecordingTest {

	/** The microphone: hands out the samples fed so far, then 0 after a short wait, as a blocking read would. */
	private static final class Mic implements ShadowAudioRecord.AudioRecordSource {
		/**
		 * 16-bit little-endian PCM. fed must never pass its length, or the copy in readInByteArray
		 * runs off the end.
		 */
		final byte[] sound = new byte[400000];
		/**
		 * The AudioRecord given to the provider, kept so tests can poll its recording state from
		 * their own thread.
		 */
		volatile AudioRecord record;
		/**
		 * Bytes the test has released. It is written by the test thread and read by the recorder
		 * thread, hence volatile.
		 */
		volatile int fed;
		/**
		 * Bytes the recorder has taken. It is updated inside the synchronized read and polled by
		 * waitFor.
		 */
		volatile int read;

		Mic() {
			for (int i = 0; i < sound.length / 2; i++) {
				// A sine of amplitude 8000 advancing 0.3 radians per sample, stored low byte
				// first.
				short s = (short) (8000 * Math.sin(i * 0.3));
				sound[2 * i] = (byte) s;
				sound[2 * i + 1] = (byte) (s >> 8);
			}
		}

		@Override
		public synchronized int readInByteArray(byte[] b, int offset, int size, boolean blocking) {
			// Never hands out more than fed - read. For example, with 24000 fed and 20000 read, a
			// 4096-byte request gets 4000 bytes.
			int n = Math.min(size, fed - read);
			System.arraycopy(sound, read, b, offset, n);
			read += n;
			// The blocking flag is ignored. An empty read sleeps briefly instead, so the recorder
			// loop does not spin while waiting.
			if (n == 0) {
				try {
					Thread.sleep(2);
				} catch (InterruptedException e) {
				}
			}
			return n;
		}

		byte[] given() {
			// Exactly the bytes the recorder consumed, which a WAV file must hold verbatim after
			// its header.
			return Arrays.copyOf(sound, read);
		}
	}

	private final Mic mic = new Mic();
	private Intent recordingIntent;

	@Before
	public void setUp() {
		Device.mountSdCard();
		// Every AudioRecord created during a test gets the same Mic, and the latest one is
		// remembered.
		ShadowAudioRecord.setSourceProvider(r -> {
			mic.record = r;
			return mic;
		});
	}

	@Test
	public void wavStopAndSendGoesToTheFinalScreen() throws Exception {
		ActivityNetMemo main = openMain("1");
		ActivityRecording rec = record(main).get();
		feed(24000);
		rec.findViewById(R.id.presstostopandsend).performClick();

		Intent result = shadowOf(rec).getResultIntent();
		// Result code 1 marks a finished recording. 24000 bytes at format 1 report 8000 Hz and a
		// duration of 1. The file size counts audio bytes only, not the 44-byte header assertWav
		// checks.
		assertEquals(1, shadowOf(rec).getResultCode());
		assertEquals(1, result.getIntExtra("com.quavonex.netmemostats_duration", -1));
		assertEquals(24000, result.getIntExtra("com.quavonex.netmemostats_filesize", -1));
		assertEquals(8000, result.getIntExtra("com.quavonex.netmemostats_samplerate", -1));
		String name = recordingIntent.getStringExtra("com.quavonex.netmemofilename");
		assertWav(file(name), 8000, mic.given());

		// The result returned to the main screen makes it start the final screen with the same
		// name and size.
		shadowOf(main).receiveResult(recordingIntent, 1, result);
		Intent send = started(main, ActivityFinal.class);
		assertEquals(name, send.getStringExtra("com.quavonex.netmemofilename"));
		assertEquals(24000, send.getIntExtra("com.quavonex.netmemostats_filesize", -1));
	}

	@Test
	public void wavPauseKeepsTheMicrophoneClosed() throws Exception {
		ActivityRecording rec = record(openMain("4")).get();
		feed(10000);
		rec.findViewById(R.id.presstopauseresume).performClick();
		// Pausing stops the AudioRecord. waitFor idles the looper until the stopped state is
		// visible.
		waitFor(() -> mic.record.getRecordingState() == AudioRecord.RECORDSTATE_STOPPED);
		// Bytes released while paused must stay unread for half a second, so read stays at 10000.
		mic.fed += 10000;
		Thread.sleep(500);
		assertEquals(10000, mic.read);

		rec.findViewById(R.id.presstopauseresume).performClick();
		// After resume the recorder drains the held-back 10000 bytes, so the file holds all 20000
		// at format 4's 22050 Hz.
		waitFor(() -> mic.read == mic.fed);
		rec.findViewById(R.id.presstostopandsend).performClick();
		assertEquals(1, shadowOf(rec).getResultCode());
		assertWav(file(recordingIntent.getStringExtra("com.quavonex.netmemofilename")), 22050, mic.given());
	}

	@Test
	public void discardSendsNothing() throws Exception {
		ActivityNetMemo main = openMain("1");
		ActivityRecording rec = record(main).get();
		feed(8000);
		rec.findViewById(R.id.presstodiscard).performClick();

		// Discard ends with code 6. The main screen then starts no final screen and keeps no
		// paused recording for id 0.
		assertEquals(6, shadowOf(rec).getResultCode());
		shadowOf(main).receiveResult(recordingIntent, 6, shadowOf(rec).getResultIntent());
		assertNull(started(main, ActivityFinal.class));
		assertFalse(main.recordingStore.isLastRecordingPaused(0));
	}

	@Test
	public void wavStopsItselfAtTheLengthLimit() throws Exception {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean("usecustomreclength", true).putString("customreclength", "1").commit();
		// With custom length "1" the recorder stops by itself. It takes exactly 20000 of the 40000
		// released bytes and leaves the rest unread.
		ActivityRecording rec = record(openMain("1")).get();
		mic.fed = 40000;
		waitFor(rec::isFinishing);

		assertEquals(1, shadowOf(rec).getResultCode());
		assertEquals(20000, mic.read);
		assertWav(file(recordingIntent.getStringExtra("com.quavonex.netmemofilename")), 8000, mic.given());
	}

	@Test
	public void mp3RecordingIsMpegFrames() throws Exception {
		// Formats 5 and 6 both write MP3. Each pass builds a new main screen.
		for (String format : new String[] {"5", "6"}) {
			ActivityRecording rec = record(openMain(format)).get();
			feed(30000);
			rec.findViewById(R.id.presstostopandsend).performClick();

			Intent result = shadowOf(rec).getResultIntent();
			byte[] mp3 = file(recordingIntent.getStringExtra("com.quavonex.netmemofilename"));
			assertTrue(recordingIntent.getStringExtra("com.quavonex.netmemofilename").endsWith(".mp3"));
			// The file must exceed 100 bytes and begin with a frame header.
			assertTrue(format, mp3.length > 100 && isFrameStart(mp3, 0));
			// filesize is the encoded MP3 length, while datasize is the raw PCM the microphone
			// supplied.
			assertEquals(format, mp3.length, result.getIntExtra("com.quavonex.netmemostats_filesize", -1));
			assertEquals(format, 30000, result.getIntExtra("com.quavonex.netmemostats_datasize", -1));
			// Both counters are reset so the next format reads the sine from its start and stays
			// within the buffer.
			mic.fed = mic.read = 0;
		}
	}

	@Test
	public void resumeAppendsToTheSameWavFile() throws Exception {
		byte[][] files = leaveAndResume("1", 1);
		// The first file holds the first 12000 bytes. After the resume the same file holds all
		// 24000 under one header.
		assertWav(files[0], 8000, Arrays.copyOf(mic.sound, 12000));
		assertWav(files[1], 8000, mic.given());
	}

	@Test
	public void resumeAppendsToTheSameMp3File() throws Exception {
		byte[][] files = leaveAndResume("6", 1);
		// The earlier MP3 bytes remain an exact prefix, and new frames start right where they
		// ended.
		assertArrayEquals(files[0], Arrays.copyOf(files[1], files[0].length));
		assertTrue(files[1].length > files[0].length && isFrameStart(files[1], files[0].length));
	}

	@Test
	public void failedWavAppendKeepsTheEarlierRecording() throws Exception {
		// When the append fails with code 2, the file is byte for byte what it was before the
		// resume.
		byte[][] files = leaveAndResume("1", 2);
		assertArrayEquals(files[0], files[1]);
	}

	@Test
	public void aFileThatCannotBeWrittenEndsTheRecordingAsAnError() throws Exception {
		for (String format : new String[] {"1", "6"}) {
			ActivityNetMemo main = openMain(format);
			main.findViewById(R.id.buttonrecord).performClick();
			recordingIntent = started(main, ActivityRecording.class);
			String name = recordingIntent.getStringExtra("com.quavonex.netmemofilename");
			// A folder in the way: WAV samples go to a temp file first, MP3 frames straight to the memo.
			path(format.equals("1") ? name.substring(0, name.length() - 3) + ".temp" : name).mkdirs();
			ActivityRecording rec = Robolectric.buildActivity(ActivityRecording.class, recordingIntent).setup().get();
			// The blocked write makes the recorder end by itself with code 2. For WAV the memo is
			// left as a header with no data.
			mic.fed += 100000;
			waitFor(rec::isFinishing);

			assertEquals(format, 2, shadowOf(rec).getResultCode());
			if (format.equals("1")) {
				assertWav(file(name), 8000, new byte[0]);
			}
		}
	}

	@Test
	public void recordingAgeIsReadFromTheFileName() {
		SimpleDateFormat stamp = new SimpleDateFormat("yyMMdd_HHmmss");
		// A stamp one hour old gives at least 3600 s. The 10 s margin absorbs the time the test
		// itself takes.
		long hourAgo = Mp3FileWriter.getDurationSeconds(stamp.format(new Date(System.currentTimeMillis() - 3600000)) + ".wav");
		assertTrue(hourAgo >= 3600 && hourAgo < 3610);
		// kk writes midnight as hour 24 of the same day, a 0-23 writer as 00: both are the same moment.
		assertEquals(Mp3FileWriter.getDurationSeconds("240131_000500.mp3"),
				Mp3FileWriter.getDurationSeconds("240131_240500.mp3"), 1);
		// Names without a parsable stamp, and null, give the largest possible age.
		assertEquals(Long.MAX_VALUE, Mp3FileWriter.getDurationSeconds("memo.wav"));
		assertEquals(Long.MAX_VALUE, Mp3FileWriter.getDurationSeconds(null));
	}

	@Test
	public void pausedRecordingIsOfferedOnlyWhileNothingChanged() {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("destinationEmailAddress", "me@example.com").putBoolean("usecustomreclength", true)
				.putString("customreclength", "20").commit();
		ActivityNetMemo main = openMain("1");
		String now = new SimpleDateFormat("yyMMdd_HHmmss").format(new Date()) + ".wav";
		// Four hours back, old enough to be refused, while now is always accepted.
		String old = new SimpleDateFormat("yyMMdd_HHmmss").format(new Date(System.currentTimeMillis() - 4 * 3600000)) + ".wav";

		// The first call matches the preferences (format 1, length 20, same destination). Each
		// later call changes one stored field so that match breaks.
		assertTrue(offersResume(main, now, "me@example.com", 1, 20));
		assertFalse("too old", offersResume(main, old, "me@example.com", 1, 20));
		assertFalse("format changed", offersResume(main, now, "me@example.com", 4, 20));
		assertFalse("custom length changed", offersResume(main, now, "me@example.com", 1, 30));
		assertFalse("destination changed", offersResume(main, now, "you@example.com", 1, 20));

		// A shortcut keeps its own destination: the main one is not compared, and the shortcut starts straight in checkResumeState.
		main.recordingStore.saveRecording(true, 5, now, "you@example.com", 3, 1000, 1000, 1, 20);
		ActivityNetMemo shortcut = Robolectric.buildActivity(ActivityNetMemo.class,
				new Intent().putExtra("com.quavonex.netmemoshortcutid", 5L)).setup().get();
		// The shortcut starts no recording screen and shows the resume dialog straight away.
		assertNull(started(shortcut, ActivityRecording.class));
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}

	/**
	 * Records 12000 bytes, leaves the screen (result 9), presses record again and resumes with 12000 more; for
	 * result 2 a folder stands in the way of the combined file.
	 */
	private byte[][] leaveAndResume(String format, int result) throws Exception {
		ActivityNetMemo main = openMain(format);
		ActivityController<ActivityRecording> first = record(main);
		feed(12000);
		// Pausing the controller leaves the screen, which ends it with code 9 rather than
		// finishing the recording.
		first.pause();
		assertEquals(9, shadowOf(first.get()).getResultCode());
		// Code 9 makes the main screen store the paused file under shortcut id 0.
		shadowOf(main).receiveResult(recordingIntent, 9, shadowOf(first.get()).getResultIntent());
		String name = recordingIntent.getStringExtra("com.quavonex.netmemofilename");
		assertEquals(name, main.recordingStore.getFileName(0));
		byte[] before = file(name);
		if (result == 2) {
			// A folder named after the file plus '_' blocks the combined file, so the append
			// fails.
			path(name + "_").mkdir();
		}

		main.findViewById(R.id.buttonrecord).performClick();
		// With a paused recording stored, record asks whether to resume instead of starting at
		// once.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Resume previous recording?", shadowOf(dialog).getTitle().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling runs the positive button's posted work before the started intent is read.
		shadowOf(Looper.getMainLooper()).idle();
		recordingIntent = started(main, ActivityRecording.class);
		assertTrue(recordingIntent.getBooleanExtra("com.quavonex.netmemoresumemode", false));
		assertEquals(name, recordingIntent.getStringExtra("com.quavonex.netmemofilename"));
		ActivityRecording second = Robolectric.buildActivity(ActivityRecording.class, recordingIntent).setup().get();
		feed(12000);
		second.findViewById(R.id.presstostopandsend).performClick();
		assertEquals(result, shadowOf(second).getResultCode());
		return new byte[][] {before, file(name)};
	}

	/** Stores a paused recording for the main screen and presses record: true when Resume / Start new is offered. */
	private boolean offersResume(ActivityNetMemo main, String name, String destination, int format, int length) {
		// Only the name, destination, format and length vary between calls; the other values stay
		// fixed.
		main.recordingStore.saveRecording(true, 0, name, destination, 3, 1000, 1000, format, length);
		main.findViewById(R.id.buttonrecord).performClick();
		// A recording intent here means no dialog was offered. That intent must then start a new
		// recording, not resume.
		Intent fresh = started(main, ActivityRecording.class);
		if (fresh != null) {
			assertFalse(fresh.getBooleanExtra("com.quavonex.netmemoresumemode", true));
			return false;
		}
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		// Dismissed so a later call only ever sees its own dialog showing.
		dialog.dismiss();
		return true;
	}

	private ActivityNetMemo openMain(String format) {
		// Sets the format and skips the intro, then builds a main screen with no intent.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("recording_sound_format", format).putBoolean("firtsRun_1", false).commit();
		return Robolectric.buildActivity(ActivityNetMemo.class).setup().get();
	}

	/** Presses record on the main screen and builds the recording screen it starts. */
	private ActivityController<ActivityRecording> record(ActivityNetMemo main) {
		main.findViewById(R.id.buttonrecord).performClick();
		recordingIntent = started(main, ActivityRecording.class);
		// A refusal would start the error dialog instead and leave no recording intent.
		assertNotNull(recordingIntent);
		return Robolectric.buildActivity(ActivityRecording.class, recordingIntent).setup();
	}

	private void feed(int bytes) throws InterruptedException {
		// Releases the bytes, then blocks until the recorder has taken every one of them.
		mic.fed += bytes;
		waitFor(() -> mic.read == mic.fed);
	}

	private static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// Polls every 10 ms for up to 10 s. Each round idles the main looper so work posted by the
		// recorder reaches the activity.
		for (long end = System.currentTimeMillis() + 10000; !condition.getAsBoolean(); Thread.sleep(10)) {
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private static Intent started(Activity activity, Class<?> type) {
		// Drains started intents until one targets the class. Intents for other screens before it
		// are consumed and lost.
		for (Intent i = shadowOf(activity).getNextStartedActivity(); i != null; i = shadowOf(activity).getNextStartedActivity()) {
			if (i.getComponent().getClassName().equals(type.getName())) {
				return i;
			}
		}
		return null;
	}

	private static File path(String name) {
		return new File(Environment.getExternalStorageDirectory(), "netmemo/" + name);
	}

	private static byte[] file(String name) throws Exception {
		return Files.readAllBytes(path(name).toPath());
	}

	private static int le32(byte[] b, int at) {
		// Little-endian 32-bit read, the order RIFF sizes use. For example, bytes 0x10 0x27 0 0
		// give 10000.
		return (b[at] & 0xff) | (b[at + 1] & 0xff) << 8 | (b[at + 2] & 0xff) << 16 | (b[at + 3] & 0xff) << 24;
	}

	/**
	 * Checks the 44-byte header: the RIFF size is the length minus 8, the sample rate sits at
	 * offset 24, and the data size at offset 40 is the length minus 44. The bytes after the header
	 * must equal data exactly.
	 */
	private static void assertWav(byte[] wav, int sampleRate, byte[] data) {
		assertEquals("RIFF", new String(wav, 0, 4));
		assertEquals(wav.length - 8, le32(wav, 4));
		assertEquals("WAVEfmt ", new String(wav, 8, 8));
		assertEquals(sampleRate, le32(wav, 24));
		assertEquals("data", new String(wav, 36, 4));
		assertEquals(wav.length - 44, le32(wav, 40));
		assertArrayEquals(data, Arrays.copyOfRange(wav, 44, wav.length));
	}

	/** An MPEG audio frame starts with 11 set bits (sync 0xFFE). */
	private static boolean isFrameStart(byte[] b, int at) {
		// 0xFF for the first eight bits, then the top three bits of the next byte.
		return (b[at] & 0xff) == 0xff && (b[at + 1] & 0xe0) == 0xe0;
	}
}
