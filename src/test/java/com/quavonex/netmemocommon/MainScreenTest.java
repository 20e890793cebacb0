/*
 * Drives ActivityNetMemo and its helper screens under Robolectric. Each test builds an activity
 * from a launcher or shortcut intent, acts on views or menu items, then reads the intents the
 * application recorded as started to see which screen came next. Preferences committed to the
 * default SharedPreferences steer which checks the main screen makes. launch() clears the
 * first-run flag so the intro does not enter the started-intent queue. Refusals go through
 * assertError, which expects one error-dialog intent and nothing after it, so earlier started
 * intents must already be drained.
 */
package com.quavonex.netmemocommon;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.quavonex.netmemocommon.support.ActivityErrorDialog;
import com.quavonex.netmemocommon.support.ActivityIntroMessage;
import com.quavonex.netmemocommon.support.ActivityTipsAndTricks;
import com.quavonex.netmemocommon.support.ActivityUpgradeNotification;
import com.quavonex.netmemocommon.support.Prefs;
import com.quavonex.netmemocommon.utils.ShortcutPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowStatFs;

/**
 * The main screen from the launcher, its support screens (tips, intro, error dialog, upgrade notice)
 * and the refusals ActivityNetMemo makes before it would open the recording screen.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

	/**
	 * Shortcut id stored in ShortcutPrefs and also carried by shortcut(), so the main screen finds
	 * the type and address stored under that same id.
	 */
	private static final long SHORTCUT = 42;

	/**
	 * The application Robolectric builds for each test; its default preferences are the store the
	 * activities read.
	 */
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * commit() is synchronous, so edits made here are visible to an activity built right after
	 * them.
	 */
	private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

	@Test
	public void launcherShowsMainScreenTipMenuAndIntroOnFirstRun() {
		// Without a mounted SD-card the main screen refuses to start; see the missing-card test
		// below.
		Device.mountSdCard();
		ActivityController<ActivityNetMemo> controller = Robolectric.buildActivity(ActivityNetMemo.class, launcher()).setup();
		ActivityNetMemo memo = controller.get();
		String[] tips = app.getResources().getStringArray(R.array.app_tip_messages);
		TextView tip = memo.findViewById(R.id.label_tip);

		// No first-run flag is stored yet, so setup queues the intro screen as the first started
		// intent.
		assertStarted(ActivityIntroMessage.class);
		assertTrue(memo.findViewById(R.id.buttonrecord).isShown());
		// The label starts at the first tip and moves one entry on each resume, so one
		// pause/resume cycle shows the second.
		assertEquals(tips[0], tip.getText().toString());
		controller.pause().resume();
		assertEquals(tips[1], tip.getText().toString());

		RoboMenu menu = new RoboMenu(memo);
		memo.onCreateOptionsMenu(menu);
		// Each menu item starts one screen. They are checked in order because nextStarted pops the
		// oldest intent first.
		memo.onOptionsItemSelected(menu.findItem(R.id.menu_options_prefs));
		assertStarted(Prefs.class);
		memo.onOptionsItemSelected(menu.findItem(R.id.menu_options_tipsandtricks));
		assertStarted(ActivityTipsAndTricks.class);
		memo.onOptionsItemSelected(menu.findItem(R.id.menu_options_feedback));
		Intent mail = nextStarted();
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertArrayEquals(new String[] {"feedback@mail.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		// Only the exit item finishes the main screen; the three before it leave it open.
		assertFalse(memo.isFinishing());
		memo.onOptionsItemSelected(menu.findItem(R.id.menu_options_exit));
		assertTrue(memo.isFinishing());

		// The next start is no longer the first run: no intro.
		Robolectric.buildActivity(ActivityNetMemo.class, launcher()).setup();
		assertNull(nextStarted());
	}

	@Test
	public void tipsSkipFeaturesInUseWrapAroundOpenUpgradeAndCanBeTurnedOff() {
		Device.mountSdCard();
		// With tipCounter at 3 the first tip shown is index 4. The next resume wraps past that
		// entry, as noted below.
		prefs.edit().putString("destinationEmailAddress", "memo@mail.example").putInt("tipCounter", 3).commit();
		ActivityController<ActivityNetMemo> controller = launch(launcher());
		String[] tips = app.getResources().getStringArray(R.array.app_tip_messages);
		TextView tip = controller.get().findViewById(R.id.label_tip);

		assertEquals(tips[4], tip.getText().toString());
		// Tip 4 takes no clicks, while tip 2 is clickable and opens the upgrade link.
		assertFalse(tip.isClickable());
		controller.pause().resume();
		// Wraps to tip 0, which a set destination address skips.
		assertEquals(tips[1], tip.getText().toString());
		controller.pause().resume();
		assertEquals(tips[2], tip.getText().toString());
		assertTrue(tip.isClickable());
		tip.performClick();
		assertEquals(app.getString(R.string.upgrade_link), nextStarted().getDataString());

		// With tips turned off, the next resume detaches the label from its parent rather than
		// only hiding it.
		prefs.edit().putBoolean("tipsenabled", false).commit();
		controller.pause().resume();
		assertNull(tip.getParent());
	}

	@Test
	public void tipsIntroAndUpgradeScreens() {
		ActivityTipsAndTricks tricks = Robolectric.buildActivity(ActivityTipsAndTricks.class).setup().get();
		String[] entries = app.getResources().getStringArray(R.array.tips_and_tricks_string_array);
		// The tips-and-tricks screen shows every array entry, separated by one blank line.
		assertEquals(String.join("\n\n", entries), text(tricks, R.id.label_tipsandtricks));
		tricks.findViewById(R.id.label_closetipsandtricksbutton).performClick();
		assertTrue(tricks.isFinishing());

		ActivityIntroMessage intro = Robolectric.buildActivity(ActivityIntroMessage.class).setup().get();
		// The play button opens the intro video link and closes the intro screen in the same step.
		intro.findViewById(R.id.label_intro_play_button).performClick();
		Intent video = nextStarted();
		assertEquals(Intent.ACTION_VIEW, video.getAction());
		assertEquals(app.getString(R.string.intro_video_link), video.getDataString());
		assertTrue(intro.isFinishing());

		ActivityUpgradeNotification notice = Robolectric.buildActivity(ActivityUpgradeNotification.class).setup().get();
		assertTrue(text(notice, R.id.layout_upgrade_notification_section1).startsWith("What's new?"));
		notice.findViewById(R.id.layout_upgrade_notification_upgrade_button).performClick();
		assertEquals(app.getString(R.string.upgrade_link), nextStarted().getDataString());
		// Pressing upgrade records in the notice's own preferences file that it has been shown,
		// under the key read here.
		assertTrue(app.getSharedPreferences("upgradenotificationflag", 0).getBoolean("notificationHasBeenShown_270", false));
		assertTrue(notice.isFinishing());
	}

	@Test
	public void missingSdCardShowsErrorDialogThatCloses() {
		// Device.mountSdCard is not called, so the main screen finds no SD-card. It finishes and
		// starts the error dialog with the message in EXTRA_TEXT.
		ActivityNetMemo memo = Robolectric.buildActivity(ActivityNetMemo.class, launcher()).setup().get();

		assertTrue(memo.isFinishing());
		Intent error = nextStarted();
		assertStarted(ActivityErrorDialog.class, error);
		// The dialog is built from the very intent that was started, so the text it shows must
		// equal the extra.
		ActivityErrorDialog dialog = Robolectric.buildActivity(ActivityErrorDialog.class, error).setup().get();
		assertEquals(error.getStringExtra(Intent.EXTRA_TEXT), text(dialog, R.id.label_error));
		assertTrue(text(dialog, R.id.label_error).startsWith("The SD-card is not available"));
		dialog.findViewById(R.id.exitbutton).performClick();
		assertTrue(dialog.isFinishing());
	}

	@Test
	public void recordButtonRefusesWithoutRoomOrAutomaticMailSetup() {
		Device.mountSdCard();
		ActivityNetMemo memo = launch(launcher()).get();

		// Registers the storage directory with 100000 blocks, of which 1000 are free and 1000
		// available, too little for a recording.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 1000, 1000);
		assertRecordRefused(memo, "Not enough free space on SD-card!");
		// Mounting again lets the later checks get past the free-space test.
		Device.mountSdCard();
		// With internal mail on, the refusals come in order: missing destination, then a malformed
		// one, then missing SMTP login.
		prefs.edit().putBoolean("useinternalmail", true).commit();
		assertRecordRefused(memo, "Please also provide a destination e-mail address");
		// A destination without an '@' counts as malformed.
		prefs.edit().putString("destinationEmailAddress", "memo.mail.example").commit();
		assertRecordRefused(memo, "something wrong with the destination e-mail address");
		prefs.edit().putString("destinationEmailAddress", "memo@mail.example").commit();
		assertRecordRefused(memo, "provide a Gmail username and password");

		// Once both username and password are set, nothing blocks the recording screen, and the
		// main screen stays open.
		prefs.edit().putString("smtpusername", "user").putString("smtppassword", "secret").commit();
		memo.findViewById(R.id.buttonrecord).performClick();
		assertStarted(ActivityRecording.class);
		assertFalse(memo.isFinishing());
	}

	@Test
	public void shortcutWithoutDataOrUsableDestinationIsRefusedAndClosed() {
		Device.mountSdCard();
		ShortcutPrefs shortcuts = new ShortcutPrefs(app);
		// No type has been stored for this id yet, so a shortcut launch is refused and the main
		// screen finishes.
		assertShortcutRefused("does not have any data associated with it");

		shortcuts.setShortcutTypeDropbox(SHORTCUT);
		// A Dropbox shortcut is refused while no access key and secret are stored in
		// dropbox_prefs.
		assertShortcutRefused("upload your recording to your Dropbox");

		shortcuts.setShortcutTypeEmail(SHORTCUT);
		// An address without '@' is refused even with internal mail turned on.
		shortcuts.setEmail(SHORTCUT, "memo.mail.example");
		prefs.edit().putBoolean("useinternalmail", true).commit();
		assertShortcutRefused("seems to not contain any valid e-mail addresses");

		// Linked, the same Dropbox shortcut records.
		app.getSharedPreferences("dropbox_prefs", 0).edit().putString("ACCESS_KEY", "key").putString("ACCESS_SECRET", "secret").commit();
		shortcuts.setShortcutTypeDropbox(SHORTCUT);
		ActivityNetMemo memo = launch(shortcut()).get();
		Intent recording = nextStarted();
		assertStarted(ActivityRecording.class, recording);
		// The shortcut id passes through unchanged to the recording intent.
		assertEquals(SHORTCUT, recording.getLongExtra("com.quavonex.netmemoshortcutid", 0));
		assertFalse(memo.isFinishing());
	}

	/**
	 * A refused record button leaves the main screen open, whereas a refused shortcut launch
	 * finishes it.
	 */
	private void assertRecordRefused(ActivityNetMemo memo, String message) {
		memo.findViewById(R.id.buttonrecord).performClick();
		assertError(message);
		assertFalse(memo.isFinishing());
	}

	private void assertShortcutRefused(String message) {
		ActivityNetMemo memo = launch(shortcut()).get();
		assertError(message);
		assertTrue(memo.isFinishing());
	}

	/** The error dialog is started with the message, and nothing else (no recording screen). */
	private void assertError(String message) {
		Intent error = nextStarted();
		assertStarted(ActivityErrorDialog.class, error);
		String shown = error.getStringExtra(Intent.EXTRA_TEXT);
		// contains rather than equals, so each check names only a distinctive part of the longer
		// message. The full text becomes the failure message.
		assertTrue(shown, shown.contains(message));
		// A further started intent would mean the refusal also opened another screen.
		assertNull(nextStarted());
	}

	/** Starts the main screen, past the first run's intro. */
	private ActivityController<ActivityNetMemo> launch(Intent intent) {
		// Stored as false before setup, so the intro is not queued ahead of the intents a test
		// checks.
		prefs.edit().putBoolean("firtsRun_1", false).commit();
		return Robolectric.buildActivity(ActivityNetMemo.class, intent).setup();
	}

	private Intent launcher() {
		// The intent the home-screen launcher sends, limited to this package.
		return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
	}

	/** The intent a home-screen shortcut carries, as ActivityShortcutConfiguration builds it. */
	private Intent shortcut() {
		return new Intent(app, ActivityNetMemo.class).putExtra("com.quavonex.netmemoshortcutid", SHORTCUT);
	}

	/**
	 * Pops the oldest intent recorded as started, or null when none remain. Each call consumes one
	 * intent.
	 */
	private Intent nextStarted() {
		return shadowOf(app).getNextStartedActivity();
	}

	private void assertStarted(Class<? extends Activity> screen) {
		assertStarted(screen, nextStarted());
	}

	private static void assertStarted(Class<? extends Activity> screen, Intent intent) {
		// Compares only the component class name; the action and extras are left to callers.
		assertEquals(screen.getName(), intent.getComponent().getClassName());
	}

	private static String text(Activity activity, int id) {
		// Assumes the view with this id is a TextView.
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
