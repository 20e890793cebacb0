/*
 * Drives the home-screen shortcut flow end to end under Robolectric. The chooser screen, opened
 * with ACTION_CREATE_SHORTCUT, starts an e-mail or Dropbox setup screen for result and passes it a
 * fresh id. The setup screen checks its entries and stores them under that id through
 * ShortcutPrefs, and the chooser turns the setup screen's result into the launcher's shortcut. The
 * later tests store a shortcut directly, start ActivityNetMemo with its id as the launcher would,
 * and follow it through ActivityRecording and the update screens. Each started activity's result
 * is handed back by hand with receiveResult.
 */
package com.quavonex.netmemocommon.shortcut;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quavonex.netmemocommon.ActivityNetMemo;
import com.quavonex.netmemocommon.ActivityRecording;
import com.quavonex.netmemocommon.Device;
import com.quavonex.netmemocommon.R;
import com.quavonex.netmemocommon.utils.ShortcutPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioRecord;

/**
 * Home-screen shortcuts are set up, returned to the launcher, record to their own
 * destination and are updated from the recording screen.
 */
@RunWith(RobolectricTestRunner.class)
public class ShortcutTest {

	/**
	 * Key of the long extra that carries the shortcut id between the chooser, setup, main,
	 * recording and update screens. An id of 0 counts as none: a fresh id must differ from 0, and
	 * an update screen given 0 closes.
	 */
	private static final String ID = "com.quavonex.netmemoshortcutid";

	private final Context app = RuntimeEnvironment.getApplication();

	/** Types a value into the entry, as its edit dialog or list does on OK. */
	private static void enter(PreferenceActivity screen, int key, String value) {
		// Only list and edit-text entries are handled; a preference of any other type fails the
		// cast with a ClassCastException.
		Preference p = screen.findPreference(screen.getString(key));
		if (p instanceof ListPreference) {
			((ListPreference) p).setValue(value);
		} else {
			((EditTextPreference) p).setText(value);
		}
	}

	/** Taps the entry's row in the screen's list. */
	private static void click(PreferenceActivity screen, int key) {
		Preference p = screen.findPreference(screen.getString(key));
		ListView list = screen.getListView();
		// The list items are the Preference objects themselves, so the row is found by identity
		// and then clicked by its position.
		for (int i = 0; i < list.getCount(); i++) {
			if (list.getItemAtPosition(i) == p) {
				// No row view is needed, so null is passed, and the position doubles as the row
				// id.
				list.performItemClick(null, i, i);
				return;
			}
		}
		// An entry that is missing or not shown in the list fails the test instead of being
		// skipped silently.
		fail("no row for " + screen.getString(key));
	}

	/** Checks the message of the dialog on show and presses one of its buttons. */
	private static void answer(String message, int button) {
		// Only the most recently shown dialog is checked, so this must be called right after the
		// step that opens it.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals(message, shadowOf(dialog).getMessage().toString());
		dialog.getButton(button).performClick();
		// Runs the work the button posted to the main looper, such as dismissing the dialog or
		// finishing the screen, before the test checks the outcome.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String started(Intent intent) {
		// Works only for explicit intents; an intent without a component throws a
		// NullPointerException here.
		return intent.getComponent().getClassName();
	}

	private static int drawableOf(Activity activity) {
		ProgressBar bar = (ProgressBar) activity.findViewById(R.id.recordingprogress);
		// The resource the progress bar's drawable came from shows the shortcut's colour: red for
		// icon colour 2 and blue for colour 3 in the tests below.
		return shadowOf(bar.getProgressDrawable()).getCreatedFromResId();
	}

	/** An SD card with room and a microphone that stays silent (reads give no bytes). */
	private static void device() {
		Device.mountSdCard();
		// Each read returns 0 bytes, so recording can start and run without any audio data.
		ShadowAudioRecord.setSourceProvider(r -> new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInByteArray(byte[] b, int offset, int size, boolean blocking) {
				return 0;
			}
		});
	}

	private static String to(Activity recording) {
		return ((TextView) recording.findViewById(R.id.info_field_to)).getText().toString();
	}

	private ActivityShortcutConfiguration configure(int button, Class<?> setup) {
		ActivityShortcutConfiguration config = Robolectric.buildActivity(ActivityShortcutConfiguration.class,
				new Intent(Intent.ACTION_CREATE_SHORTCUT)).setup().get();
		config.findViewById(button).performClick();
		// This uses peek rather than get, so the started entry is left for the caller's
		// getNextStartedActivityForResult, which needs its request intent.
		assertEquals(setup.getName(), started(shadowOf(config).peekNextStartedActivity()));
		return config;
	}

	@Test
	public void emailShortcutIsSetUpAndReturned() {
		ActivityShortcutConfiguration config = configure(R.id.shortcut_configurator_button_main_email,
				ActivityShortcutConfiguration_Email.class);
		IntentForResult setup = shadowOf(config).getNextStartedActivityForResult();
		long id = setup.intent.getLongExtra(ID, 0);
		// The chooser hands out a new non-zero id, and every later screen and all stored values
		// are keyed by it.
		assertNotEquals(0, id);
		ActivityShortcutConfiguration_Email email = Robolectric
				.buildActivity(ActivityShortcutConfiguration_Email.class, setup.intent).setup().get();

		enter(email, R.string.prefs_key_shortcut_destination_email, "nobody at all");
		// Going back runs the same checks as the create button; an address without an @ fails
		// first.
		email.onBackPressed();
		// The positive button keeps the user editing: the screen stays open, as the check at the
		// end of this step shows.
		answer("You must provide at least one valid e-mail address for this shortcut.", AlertDialog.BUTTON_POSITIVE);
		// The display-name form with an angle-bracketed address is accepted and stored exactly as
		// typed.
		enter(email, R.string.prefs_key_shortcut_destination_email, "Boss <boss@mail.example>");
		click(email, R.string.prefs_key_shortcut_email_create_button);
		// Once the address is valid, the next check is the label.
		answer("You must provide a non-empty label for this shortcut.", AlertDialog.BUTTON_POSITIVE);
		assertFalse(email.isFinishing());

		enter(email, R.string.prefs_key_shortcut_email_label, "Boss");
		enter(email, R.string.prefs_key_shortcut_email_subject, "Weekly");
		enter(email, R.string.prefs_key_shortcut_icon_color, "2");
		click(email, R.string.prefs_key_shortcut_email_create_button);
		assertTrue(email.isFinishing());
		// Result code 1 means the shortcut was saved; the stored type 1 marks an e-mail shortcut.
		assertEquals(1, shadowOf(email).getResultCode());
		ShortcutPrefs stored = new ShortcutPrefs(app);
		assertEquals(1, stored.getShortcutType(id));
		assertEquals("Boss <boss@mail.example>", stored.getEmail(id));
		assertEquals("Weekly", stored.getEmailSubject(id));
		assertEquals(2, stored.getIconColor(id));

		// Passing the setup result 1 on makes the chooser finish with RESULT_OK and the launcher
		// extras. The icon resource is icon_c2 for colour 2, and the shortcut intent opens
		// ActivityNetMemo with the same id.
		shadowOf(config).receiveResult(setup.intent, 1, null);
		assertTrue(config.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(config).getResultCode());
		Intent result = shadowOf(config).getResultIntent();
		assertEquals("Boss", result.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
		Intent.ShortcutIconResource icon = result.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE);
		assertEquals(app.getResources().getResourceName(R.drawable.icon_c2), icon.resourceName);
		Intent shortcut = result.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
		assertEquals(ActivityNetMemo.class.getName(), started(shortcut));
		assertEquals(id, shortcut.getLongExtra(ID, 0));
	}

	@Test
	public void dropboxShortcutIsSetUpAndReturned() {
		ActivityShortcutConfiguration config = configure(R.id.shortcut_configurator_button_main_dropbox,
				ActivityShortcutConfiguration_Dropbox.class);
		IntentForResult setup = shadowOf(config).getNextStartedActivityForResult();
		long id = setup.intent.getLongExtra(ID, 0);
		ActivityShortcutConfiguration_Dropbox dropbox = Robolectric
				.buildActivity(ActivityShortcutConfiguration_Dropbox.class, setup.intent).setup().get();

		// A colon makes the folder an invalid path.
		enter(dropbox, R.string.prefs_key_shortcut_dropbox_destination_folder, "memos/a:b");
		dropbox.onBackPressed();
		answer("The folder name you provided is not a valid path name.", AlertDialog.BUTTON_POSITIVE);
		// Surrounding spaces and the trailing slash are trimmed, so " /memos/work/ " is stored as
		// "/memos/work".
		enter(dropbox, R.string.prefs_key_shortcut_dropbox_destination_folder, " /memos/work/ ");
		dropbox.onBackPressed();
		answer("You must provide a non-empty label for this shortcut.", AlertDialog.BUTTON_POSITIVE);

		enter(dropbox, R.string.prefs_key_shortcut_drobox_label, "Work");
		enter(dropbox, R.string.prefs_key_shortcut_icon_color, "3");
		// With a valid folder and a label, going back saves the shortcut; no create button is
		// needed.
		dropbox.onBackPressed();
		assertEquals(1, shadowOf(dropbox).getResultCode());
		ShortcutPrefs stored = new ShortcutPrefs(app);
		// Type 2 marks a Dropbox shortcut.
		assertEquals(2, stored.getShortcutType(id));
		assertEquals("/memos/work", stored.getDropboxFolder(id));

		shadowOf(config).receiveResult(setup.intent, 1, null);
		Intent result = shadowOf(config).getResultIntent();
		assertEquals("Work", result.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
		Intent.ShortcutIconResource icon = result.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE);
		// Colour 3 on a Dropbox shortcut picks the icon_c3_db variant.
		assertEquals(app.getResources().getResourceName(R.drawable.icon_c3_db), icon.resourceName);
	}

	@Test
	public void setupThatIsNotFinishedMakesNoShortcut() {
		// Not asked for a shortcut: the screen closes at once.
		assertTrue(Robolectric.buildActivity(ActivityShortcutConfiguration.class, new Intent(Intent.ACTION_MAIN))
				.setup().get().isFinishing());
		// The Dropbox setup refuses to work without an id.
		assertTrue(Robolectric.buildActivity(ActivityShortcutConfiguration_Dropbox.class,
				new Intent().putExtra("other", 1)).setup().get().isFinishing());

		ActivityShortcutConfiguration config = configure(R.id.shortcut_configurator_button_main_email,
				ActivityShortcutConfiguration_Email.class);
		IntentForResult setup = shadowOf(config).getNextStartedActivityForResult();
		long id = setup.intent.getLongExtra(ID, 0);
		ActivityShortcutConfiguration_Email email = Robolectric
				.buildActivity(ActivityShortcutConfiguration_Email.class, setup.intent).setup().get();
		enter(email, R.string.prefs_key_shortcut_email_label, "Half done");
		email.onBackPressed();
		// The negative button discards the setup: the screen closes with result 0.
		answer("You must provide at least one valid e-mail address for this shortcut.", AlertDialog.BUTTON_NEGATIVE);
		assertTrue(email.isFinishing());
		assertEquals(0, shadowOf(email).getResultCode());
		// Nothing is kept for the id. Its own preferences file, named by the shortcut-data string
		// followed by the id, stays empty, and no type is stored (0).
		assertTrue(app.getSharedPreferences(app.getString(R.string.shared_prefs_shortcut_data) + id, 0).getAll().isEmpty());
		assertEquals(0, new ShortcutPrefs(app).getShortcutType(id));

		// Passing result 0 on cancels the chooser, and it returns no shortcut intent.
		shadowOf(config).receiveResult(setup.intent, 0, null);
		assertTrue(config.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(config).getResultCode());
		assertNull(shadowOf(config).getResultIntent());
	}

	@Test
	public void shortcutRecordsToItsOwnAddressAndIsUpdatedFromTheRecordingScreen() {
		device();
		// A default destination address is set so the next steps can show that the shortcut's own
		// address takes its place.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("destinationEmailAddress", "me@mail.example")
				.putString(app.getString(R.string.prefs_key_recording_sound_format), "1").commit();
		// Any id works as long as it is non-zero, since the shortcut is stored directly without
		// the chooser.
		long id = 4242;
		ShortcutPrefs stored = new ShortcutPrefs(app);
		stored.setShortcutTypeEmail(id);
		stored.setEmail(id, "boss@mail.example");
		stored.setLabel(id, "Boss");
		stored.setIconColor(id, 2);

		ActivityNetMemo main = Robolectric.buildActivity(ActivityNetMemo.class,
				new Intent(app, ActivityNetMemo.class).putExtra(ID, id)).setup().get();
		// Started with a shortcut id, the main screen takes its colour from the shortcut and
		// starts recording at once, for result, with the id passed on.
		assertEquals(R.drawable.my_progress_red, drawableOf(main));
		IntentForResult rec = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(ActivityRecording.class.getName(), started(rec.intent));
		assertEquals(id, rec.intent.getLongExtra(ID, 0));

		ActivityRecording recording = Robolectric.buildActivity(ActivityRecording.class, rec.intent).setup().get();
		// The destination line shows the shortcut's address, not the default one.
		assertEquals("To: boss@mail.example", to(recording));
		assertEquals(R.drawable.my_progress_red, drawableOf(recording));
		recording.findViewById(R.id.prefs).performClick();
		// Pressing the prefs button ends recording with result code 5.
		assertEquals(5, shadowOf(recording).getResultCode());

		// On result 5, the main screen opens the update screen that matches the shortcut's type.
		shadowOf(main).receiveResult(rec.intent, 5, shadowOf(recording).getResultIntent());
		IntentForResult upd = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(ActivityShortcutUpdate_Email.class.getName(), started(upd.intent));
		ActivityShortcutUpdate_Email update = Robolectric.buildActivity(ActivityShortcutUpdate_Email.class, upd.intent)
				.setup().get();
		// The update screen opens with a dialog that quotes the shortcut's label.
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("'Boss'"));
		// The label cannot be changed here, so it is kept as "Boss" while the address is replaced.
		assertFalse(update.findPreference(app.getString(R.string.prefs_key_shortcut_email_label)).isEnabled());
		enter(update, R.string.prefs_key_shortcut_destination_email, "team@mail.example");
		update.onBackPressed();
		assertEquals(1, shadowOf(update).getResultCode());
		assertEquals("team@mail.example", stored.getEmail(id));
		assertEquals("Boss", stored.getLabel(id));

		// Back from the update, the shortcut goes straight on recording, now to the new address.
		shadowOf(main).receiveResult(upd.intent, 1, null);
		// After the update returns 1, the main screen starts a new recording for the same
		// shortcut.
		rec = shadowOf(main).getNextStartedActivityForResult();
		recording = Robolectric.buildActivity(ActivityRecording.class, rec.intent).setup().get();
		assertEquals("To: team@mail.example", to(recording));
		// Discarding ends this recording, so no memo is made from the silent input.
		recording.findViewById(R.id.presstodiscard).performClick();
	}

	@Test
	public void dropboxShortcutRecordsToItsFolderAndADiscardedUpdateKeepsIt() {
		device();
		// Stores an access key and secret in the dropbox_prefs file, so the app finds a Dropbox
		// link.
		app.getSharedPreferences("dropbox_prefs", 0).edit().putString("ACCESS_KEY", "k").putString("ACCESS_SECRET", "s").commit();
		long id = 77;
		ShortcutPrefs stored = new ShortcutPrefs(app);
		stored.setShortcutTypeDropbox(id);
		stored.setDropboxFolder(id, "/memos");
		stored.setLabel(id, "Memos");
		stored.setIconColor(id, 3);

		ActivityNetMemo main = Robolectric.buildActivity(ActivityNetMemo.class,
				new Intent(app, ActivityNetMemo.class).putExtra(ID, id)).setup().get();
		// Colour 3 gives the blue progress drawable.
		assertEquals(R.drawable.my_progress_blue, drawableOf(main));
		IntentForResult rec = shadowOf(main).getNextStartedActivityForResult();
		ActivityRecording recording = Robolectric.buildActivity(ActivityRecording.class, rec.intent).setup().get();
		// A Dropbox shortcut's destination line shows its folder.
		assertEquals("To: Dropbox - /memos", to(recording));
		recording.findViewById(R.id.prefs).performClick();

		// The recording screen's own result code and intent are forwarded, rather than a fixed 5.
		shadowOf(main).receiveResult(rec.intent, shadowOf(recording).getResultCode(), shadowOf(recording).getResultIntent());
		IntentForResult upd = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(ActivityShortcutUpdate_Dropbox.class.getName(), started(upd.intent));
		ActivityShortcutUpdate_Dropbox update = Robolectric.buildActivity(ActivityShortcutUpdate_Dropbox.class, upd.intent)
				.setup().get();
		enter(update, R.string.prefs_key_shortcut_dropbox_destination_folder, "memos|old");
		click(update, R.string.prefs_key_shortcut_dropbox_create_button);
		// In the update screen, the negative button on an invalid folder closes the screen with
		// result 0 and leaves the stored folder as it was.
		answer("The folder name you provided is not a valid path name.", AlertDialog.BUTTON_NEGATIVE);
		assertTrue(update.isFinishing());
		assertEquals(0, shadowOf(update).getResultCode());
		assertEquals("/memos", stored.getDropboxFolder(id));

		// Without an id there is no shortcut to update.
		assertTrue(Robolectric.buildActivity(ActivityShortcutUpdate_Dropbox.class, new Intent().putExtra(ID, 0L))
				.setup().get().isFinishing());
	}
}
