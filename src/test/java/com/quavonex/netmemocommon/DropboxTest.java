/*
 * Each upload test stores the token pair and the destination preferences, writes a recording to
 * the mounted card, and lets ActivityFinal queue it. It then runs NetMemoService by hand and
 * checks the queue count and notification 1. The linked case serves a temporary folder through
 * LocalDropboxServer, so the upload is read back as a plain file. The authenticator test drives
 * the real screen and reads the stored pair.
 */
package com.quavonex.netmemocommon;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.widget.Button;

import com.dropbox.client2.android.AuthActivity;
import com.quavonex.netmemocommon.support.ActivityDropboxAuthenticator;
import com.quavonex.netmemocommon.utils.DropboxHelper;
import com.quavonex.netmemocommon.utils.MemoQueue;

import java.io.File;
import java.nio.file.Files;

import localdropbox.LocalDropboxServer;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Dropbox: the service's upload to the local Dropbox server, linking and unlinking on the
 * authenticator screen, and the folder rules the destination rests on.
 */
@RunWith(RobolectricTestRunner.class)
public class DropboxTest {
	/**
	 * The one file name used for the local recording, the queue entry and the remote file.
	 */
	private static final String MEMO = "240101_120000.mp3";
	/**
	 * Written as the recording and expected back byte for byte in the uploaded file.
	 */
	private static final byte[] AUDIO = { 'I', 'D', '3', 4, 0, 0, 1, 2, 3 };

	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	private Application app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// The recording is written under external storage, so the card must count as mounted
		// before any test writes there.
		Device.mountSdCard();
	}

	@Test
	public void linkedUploadPutsTheMemoInTheChosenSubfolder() throws Exception {
		link();
		// The surrounding spaces and slashes are expected to be dropped, as normalizeFolderPath
		// does: " memos/today/ " becomes "/memos/today", so the file lands under memos/today.
		sendToDropbox(" memos/today/ ");
		File dropbox = temp.newFolder("dropbox");
		LocalDropboxServer server = LocalDropboxServer.start(dropbox);
		try {
			runService(queueThroughActivityFinal());
		} finally {
			// Stopping in finally keeps the server from listening on after a failed run.
			server.stop();
		}
		assertArrayEquals(AUDIO, Files.readAllBytes(new File(dropbox, "memos/today/" + MEMO).toPath()));
		assertEquals(0, new MemoQueue(app).count());
		// With the memo sent, the queue is empty and notification 1 was never posted, so
		// notification() gives null.
		assertNull(notification());
	}

	@Test
	public void unlinkedUploadAsksForAuthorizationAndKeepsTheMemo() throws Exception {
		// No link() call, so DropboxHelper finds no token pair and its session starts out
		// unlinked.
		sendToDropbox("");
		runService(queueThroughActivityFinal());
		assertEquals(1, new MemoQueue(app).count());
		assertTrue(notificationText().startsWith("Authorize Netmemo to upload to Dropbox"));
	}

	@Test
	public void unreachableServerKeepsTheMemoQueuedForLater() throws Exception {
		// Linked, but no server listens on localhost:443: a temporary error (-1).
		link();
		sendToDropbox("memos");
		runService(queueThroughActivityFinal());
		assertEquals(1, new MemoQueue(app).count());
		// The memo stays queued, and the notification reports the queue size instead of an error.
		assertEquals("1 message queued for sending.", notificationText());
	}

	@Test
	public void authenticatorLinksThroughSignInAndUnlinks() {
		ActivityController<ActivityDropboxAuthenticator> controller =
				Robolectric.buildActivity(ActivityDropboxAuthenticator.class).setup();
		ActivityDropboxAuthenticator screen = controller.get();
		Button button = (Button) screen.findViewById(ViewIds.button_dropbox);
		assertEquals("Link with Dropbox", button.getText().toString());

		button.performClick();
		Intent signIn = shadowOf(screen).getNextStartedActivity();
		assertEquals(AuthActivity.class.getName(), signIn.getComponent().getClassName());
		// The sign-in is completed by building AuthActivity from the intent the screen started.
		// The asserts that follow expect the pause and resume to have stored the token pair and
		// updated the button.
		Robolectric.buildActivity(AuthActivity.class, signIn).setup();
		controller.pause().resume();

		SharedPreferences tokens = app.getSharedPreferences("dropbox_prefs", 0);
		assertNotNull(tokens.getString("ACCESS_KEY", null));
		assertNotNull(tokens.getString("ACCESS_SECRET", null));
		assertEquals("Unlink from Dropbox", button.getText().toString());
		assertTrue(new DropboxHelper(app).isLinked());

		button.performClick();
		// Unlinking empties dropbox_prefs completely, so a new DropboxHelper finds no pair and is
		// unlinked.
		assertTrue(tokens.getAll().isEmpty());
		assertEquals("Link with Dropbox", button.getText().toString());
		assertFalse(new DropboxHelper(app).isLinked());
	}

	@Test
	public void folderRules() {
		assertTrue(DropboxHelper.isValidFolderPath(""));
		assertTrue(DropboxHelper.isValidFolderPath(" /my memos/2024/ "));
		// The double slash leaves an empty name between them, which FOLDER_NAME's "+" cannot
		// match.
		assertFalse(DropboxHelper.isValidFolderPath("memos//2024"));
		for (char refused : "\\:?*\"<>|".toCharArray()) {
			assertFalse("" + refused, DropboxHelper.isValidFolderPath("memos" + refused));
		}

		// " / " trims to "/", and stripping the end slashes leaves "", which means the app folder
		// itself.
		assertEquals("", DropboxHelper.normalizeFolderPath(" / "));
		assertEquals("/memos", DropboxHelper.normalizeFolderPath("memos"));
		// " //a/b// " trims, then loses its leading and trailing slashes to give "a/b", and gains
		// one leading slash.
		assertEquals("/a/b", DropboxHelper.normalizeFolderPath(" //a/b// "));
	}

	/** The token pair as the authenticator stores it. */
	private void link() {
		// commit writes synchronously, so the service's DropboxHelper sees the pair when it is
		// built later in the test.
		app.getSharedPreferences("dropbox_prefs", 0).edit()
				.putString("ACCESS_KEY", "key").putString("ACCESS_SECRET", "secret").commit();
	}

	private void sendToDropbox(String subfolder) {
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("send_to_dropbox", true)
				.putString("dropbox_destination_subfolder", subfolder).commit();
	}

	/**
	 * Writes the finished recording where the recorders leave it and hands it to ActivityFinal,
	 * which queues it; returns the service intent it starts.
	 */
	private Intent queueThroughActivityFinal() throws Exception {
		// The same path Mp3FileWriter builds: the external storage root, then the storage folder,
		// then the name.
		File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath()
				+ app.getString(StringRes.path_to_filestorage) + MEMO);
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), AUDIO);
		Intent intent = new Intent(app, ActivityFinal.class).putExtra("com.quavonex.netmemofilename", MEMO);
		Activity activity = Robolectric.buildActivity(ActivityFinal.class, intent).setup().get();
		// ActivityFinal must have queued exactly one entry before the service runs, or the later
		// counts would mean nothing.
		assertEquals(1, new MemoQueue(app).count());
		// Robolectric records the started service rather than running it; runService runs it from
		// this intent.
		return shadowOf(activity).getNextStartedService();
	}

	private void runService(Intent intent) {
		assertEquals(NetMemoService.class.getName(), intent.getComponent().getClassName());
		// The service's work runs by calling onHandleIntent directly on the test's thread, so the
		// asserts after it see its result.
		Robolectric.buildService(NetMemoService.class, intent).create().get().onHandleIntent(intent);
	}

	private Notification notification() {
		// Notification id 1 is the one the service posts; this gives null when none was posted.
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
	}

	private String notificationText() {
		// Throws NullPointerException when no notification 1 exists, so it is only called where
		// one is expected.
		return notification().extras.getCharSequence(Notification.EXTRA_TEXT).toString();
	}
}
