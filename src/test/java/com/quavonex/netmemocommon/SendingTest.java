/*
 * Covers a finished memo file. ActivityFinal either hands it to the phone's mail app through
 * ACTION_SEND, or with internal mail on adds it to MemoQueue and starts NetMemoService to mail it
 * over SMTP. A GreenMail server on a free local port receives that mail, reached through the
 * mail.smtp.host and mail.smtp.port system properties. tearDown clears those properties and stops
 * the server so no test inherits them. Service runs call onHandleIntent directly, and outcomes are
 * read from GreenMail, notification 1, the alarm shadow and the queue count.
 */
package com.quavonex.netmemocommon;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.boxbe.pub.email.EmailAddress;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import com.quavonex.netmemocommon.utils.MemoQueue;
import com.quavonex.netmemocommon.utils.MessageFormatter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.List;

import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

/**
 * Sending a finished memo: the phone's mail app, the app's own SMTP through the queue and the
 * service, the receiver that restarts it, and the rules they rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class SendingTest {
	/**
	 * Eight bytes written as the memo file. After mailing, the attachment must match them byte for
	 * byte.
	 */
	private static final byte[] AUDIO = { 'R', 'I', 'F', 'F', 1, 2, 3, 4 };

	private Application app;
	/**
	 * Null unless startGreenMail ran, which tearDown checks before stopping it.
	 */
	private GreenMail greenMail;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		Device.mountSdCard();
	}

	@After
	public void tearDown() {
		System.clearProperty("mail.smtp.host");
		System.clearProperty("mail.smtp.port");
		if (greenMail != null) {
			greenMail.stop();
		}
	}

	@Test
	public void finalScreenHandsTheMemoToThePhoneMailApp() throws Exception {
		// The date-time suffix and extra suffix make the subject "Memo", a date and time, then
		// "#work".
		prefs().putString("destinationEmailAddress", "boss@example.com").putString("defaultSubject", "Memo")
				.putString("defaultMessage", "Hi").putBoolean("datetimesuffix", true)
				.putString("extraEmailSuffix", "#work").commit();
		File file = recording("memo.wav");

		ActivityFinal activity = Robolectric.buildActivity(ActivityFinal.class, finalIntent("memo.wav")).setup().get();

		Intent send = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertArrayEquals(new String[] { "boss@example.com" }, send.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertTrue(send.getStringExtra(Intent.EXTRA_SUBJECT),
				send.getStringExtra(Intent.EXTRA_SUBJECT).matches("Memo \\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d #work"));
		String body = send.getStringExtra(Intent.EXTRA_TEXT);
		// The body is the default message, a blank line, then one of the e-mail tips.
		assertTrue(body, body.startsWith("Hi\n\n") && tips().contains(body.substring(4)));
		assertEquals(Uri.fromFile(file), send.getParcelableExtra(Intent.EXTRA_STREAM));
		// The phone's mail app is used, so the activity finishes with code 1 and the queue stays
		// empty.
		assertEquals(1, shadowOf(activity).getResultCode());
		assertTrue(activity.isFinishing());
		assertEquals(0, new MemoQueue(app).count());
	}

	@Test
	public void internalMailIsQueuedAndTheServiceMailsIt() throws Exception {
		startGreenMail();
		useInternalMail("secret");
		recording("memo.wav");

		ActivityFinal activity = Robolectric.buildActivity(ActivityFinal.class, finalIntent("memo.wav")).setup().get();
		// With internal mail on, the memo is queued and a toast is shown before the service
		// starts.
		assertEquals(1, new MemoQueue(app).count());
		assertEquals("Sending message...", ShadowToast.getTextOfLatestToast());
		Intent started = shadowOf(activity).getNextStartedService();
		assertEquals(new ComponentName(app, NetMemoService.class), started.getComponent());

		// The service runs synchronously on the test thread, with the intent it was started with.
		Robolectric.buildService(NetMemoService.class, started).create().get().onHandleIntent(started);

		MimeMessage[] received = greenMail.getReceivedMessages();
		assertEquals(1, received.length);
		assertEquals("boss@example.com", received[0].getAllRecipients()[0].toString());
		assertEquals("Voice memo", received[0].getSubject());
		MimeMultipart parts = (MimeMultipart) received[0].getContent();
		assertTrue(((String) parts.getBodyPart(0).getContent()).startsWith("A voice memo is attached."));
		assertEquals("memo.wav", parts.getBodyPart(1).getFileName());
		assertArrayEquals(AUDIO, parts.getBodyPart(1).getInputStream().readAllBytes());
		// A successful send removes the queue entry and leaves no status notification.
		assertEquals(0, new MemoQueue(app).count());
		assertNull(notification());
	}

	/**
	 * NetMemoService.sendEmail maps the exception's exact class to a code, which picks the
	 * notification; only a temporary error (-1) brings the retry alarm, sooner than the next run.
	 */
	@Test
	public void sendErrorsGiveTheirNotificationKeepTheMemoAndPickTheAlarm() throws Exception {
		startGreenMail();
		useInternalMail("wrong");
		recording("memo.wav");
		// Queued directly, so the service finds a memo without going through ActivityFinal.
		new MemoQueue(app).add("memo.wav", 0);

		// A wrong password gives the authentication notice and an alarm. Its time is kept for
		// comparison below.
		runService();
		assertEquals("Netmemo authentication error", title());
		assertEquals("Update username & password in Netmemo preferences.", text());
		long nextRun = alarmTime();

		useInternalMail("secret");
		// A destination without '@' is refused before anything reaches the server.
		prefs().putString("destinationEmailAddress", "no address here").commit();
		runService();
		assertEquals("Netmemo address error", title());
		assertEquals(0, greenMail.getReceivedMessages().length);

		useInternalMail("secret");
		// The server refuses the sender, which maps to the generic error notice.
		System.setProperty("mail.smtp.port", "" + refusingServer());
		runService();
		assertEquals("Netmemo error", title());
		assertEquals("An unknown error occured when sending your message.", text());

		// Nothing listens on this port. The failure is temporary, so the memo stays queued and the
		// retry alarm fires sooner than the earlier one.
		System.setProperty("mail.smtp.port", "" + closedPort());
		runService();
		assertEquals("1 message queued for sending.", text());
		assertTrue(alarmTime() < nextRun);
		assertEquals(1, new MemoQueue(app).count());
	}

	@Test
	public void receiverWithQueuedMemosSetsTheAlarmAndStartsTheService() {
		// With an empty queue the boot broadcast sets no alarm, yet still starts the service with
		// the receiver extra.
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(alarms().getScheduledAlarms().isEmpty());
		assertTrue(shadowOf(app).getNextStartedService().getBooleanExtra("com.quavonex.receiver", false));

		new MemoQueue(app).add("memo.wav", 0);
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();

		// With one memo queued, a wakeup alarm aimed back at NetMemoReceiver is scheduled as well.
		ShadowAlarmManager.ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
		assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
		assertEquals(new ComponentName(app, NetMemoReceiver.class),
				shadowOf(alarm.operation).getSavedIntent().getComponent());
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(new ComponentName(app, NetMemoService.class), started.getComponent());
		assertTrue(started.getBooleanExtra("com.quavonex.receiver", false));
	}

	@Test
	public void formatterAddsOnlyTheSuffixesAndTipAskedForAndChecksAddresses() {
		MessageFormatter formatter = new MessageFormatter(app);
		// A null suffix acts like an empty one: the text comes back unchanged.
		assertEquals("Memo", formatter.format("Memo", false, ""));
		assertEquals("Memo", formatter.format("Memo", false, null));
		assertEquals("Memo #x", formatter.format("Memo", false, "#x"));
		assertTrue(formatter.format("Memo", true, "").matches("Memo \\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));
		assertEquals("Hi", formatter.format("Hi", false));

		assertFalse(MessageFormatter.containsValidEmailAddress(null));
		assertFalse(MessageFormatter.containsValidEmailAddress(""));
		assertFalse(MessageFormatter.containsValidEmailAddress("boss at example"));
		// Two '@' signs make the text no valid address.
		assertFalse(MessageFormatter.containsValidEmailAddress("a@b@c"));
		assertTrue(MessageFormatter.containsValidEmailAddress("boss@example.com"));
		// A list counts if any entry is valid. A quoted display name may contain a comma without
		// splitting the address.
		assertTrue(MessageFormatter.containsValidEmailAddress("nobody, Boss <boss@example.com>"));
		assertTrue(MessageFormatter.containsValidEmailAddress("\"Doe, Bob\" <bob@example.org>"));
		// The header parser splits on commas outside quotes, giving one address per entry.
		InternetAddress[] parsed = EmailAddress.extractHeaderAddresses("\"Doe, Bob\" <bob@example.org>, carol@example.org");
		assertEquals(2, parsed.length);
		assertEquals("bob@example.org", parsed[0].getAddress());
		assertEquals("carol@example.org", parsed[1].getAddress());
	}

	@Test
	public void queueServesTheOldestFirstAndRemovesByName() {
		MemoQueue queue = new MemoQueue(app);
		assertNull(queue.peek());
		queue.add("b.wav", 7);
		queue.add("a.wav", 0);
		queue.add("b.wav", 7);
		// The oldest entry is served first, with its shortcut id kept as a long.
		assertEquals("b.wav", queue.peek().getAsString("filename"));
		assertEquals(7L, (long) queue.peek().getAsLong("shortcutid"));

		// Removing by name drops both b.wav entries, leaving only a.wav.
		queue.remove("b.wav");
		assertEquals(1, queue.count());
		assertEquals("a.wav", queue.peek().getAsString("filename"));
		queue.add("c.wav", 0);
		queue.clear();
		assertEquals(0, queue.count());
		assertNull(queue.peek());
	}

	private SharedPreferences.Editor prefs() {
		// Returns an editor, so each caller must commit its changes.
		return PreferenceManager.getDefaultSharedPreferences(app).edit();
	}

	private File recording(String name) throws IOException {
		// The folder the app keeps memos in, created if missing before the file is written.
		File dir = new File(Environment.getExternalStorageDirectory(), app.getString(StringRes.path_to_filestorage));
		dir.mkdirs();
		File file = new File(dir, name);
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(AUDIO);
		}
		return file;
	}

	/** The extras ActivityNetMemo.openFinalScreen gives. */
	private Intent finalIntent(String fileName) {
		return new Intent(app, ActivityFinal.class).putExtra("com.quavonex.netmemofilename", fileName)
				.putExtra("com.quavonex.netmemoshortcutid", 0L).putExtra("com.quavonex.netmemostats_datasize", 44)
				.putExtra("com.quavonex.netmemostats_duration", 1).putExtra("com.quavonex.netmemostats_filesize", 52)
				.putExtra("com.quavonex.netmemostats_samplerate", 8000);
	}

	private void startGreenMail() {
		// Port 0 lets GreenMail pick a free port, which is then published as mail.smtp.port.
		greenMail = new GreenMail(new ServerSetup(0, "localhost", ServerSetup.PROTOCOL_SMTP));
		greenMail.start();
		// One account whose login is its address. Only the password useInternalMail passes for
		// success authenticates.
		greenMail.setUser("me@example.com", "me@example.com", "secret");
		System.setProperty("mail.smtp.host", "localhost");
		System.setProperty("mail.smtp.port", "" + greenMail.getSmtp().getPort());
	}

	private void useInternalMail(String password) {
		// Turns internal mail on with that account and a fixed destination. Only the password
		// changes between calls.
		prefs().putBoolean("useinternalmail", true).putString("smtpusername", "me@example.com")
				.putString("smtppassword", password).putString("destinationEmailAddress", "boss@example.com").commit();
	}

	private void runService() {
		// A plain service intent, without the receiver extra the broadcast path adds.
		Intent intent = new Intent(app, NetMemoService.class);
		Robolectric.buildService(NetMemoService.class, intent).create().get().onHandleIntent(intent);
	}

	private List<String> tips() {
		return Arrays.asList(app.getResources().getStringArray(TipResources.email_tip_messages));
	}

	private Notification notification() {
		// The service posts its status under notification id 1, and null means none is showing.
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
	}

	private String title() {
		return notification().extras.getCharSequence(Notification.EXTRA_TITLE).toString();
	}

	private String text() {
		return notification().extras.getCharSequence(Notification.EXTRA_TEXT).toString();
	}

	private ShadowAlarmManager alarms() {
		return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
	}

	private long alarmTime() {
		List<ShadowAlarmManager.ScheduledAlarm> scheduled = alarms().getScheduledAlarms();
		// Exactly one alarm is expected. Its trigger time lets tests compare retry delays.
		assertEquals(1, scheduled.size());
		return scheduled.get(0).triggerAtTime;
	}

	private static int closedPort() throws IOException {
		// The port is bound and released at once, so nothing listens when the service connects.
		try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getByName("localhost"))) {
			return socket.getLocalPort();
		}
	}

	/** One SMTP session that refuses the sender, which JavaMail reports as SMTPSendFailedException. */
	private static int refusingServer() throws IOException {
		final ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("localhost"));
		// A 10 s accept timeout ends the thread if the service never connects.
		server.setSoTimeout(10000);
		new Thread(() -> {
			try (ServerSocket s = server; Socket client = s.accept()) {
				client.setSoTimeout(10000);
				BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), "US-ASCII"));
				Writer out = new OutputStreamWriter(client.getOutputStream(), "US-ASCII");
				out.write("220 ready\r\n");
				out.flush();
				// Every command gets 250 except MAIL, which gets 550, and QUIT, which gets 221;
				// each reply is flushed.
				for (String line; (line = in.readLine()) != null; out.flush()) {
					out.write(line.startsWith("MAIL") ? "550 no\r\n" : line.startsWith("QUIT") ? "221 bye\r\n" : "250 ok\r\n");
				}
			} catch (IOException e) {
				// The session is over.
			}
		}).start();
		// Returned while the thread still waits in accept, so the service can connect next.
		return server.getLocalPort();
	}
}
