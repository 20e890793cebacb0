/*
 * Checks the Prefs preference screen under Robolectric: which entry keys it lists, the summaries
 * it sets, and what tapping each button row starts. Those results are dialogs, toasts, view and
 * send intents, NetMemoService and the Dropbox authenticator. Queue contents are stored through
 * MemoQueue, and the Dropbox link through the dropbox_prefs file, before Prefs is built, because
 * the screen reads that state when it is built. Taps go through the screen's list, so each
 * preference's click handling runs as it does for a user.
 */
package com.quavonex.netmemocommon.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.widget.ListView;

import com.quavonex.netmemocommon.NetMemoService;
import com.quavonex.netmemocommon.R;
import com.quavonex.netmemocommon.utils.MemoQueue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The preferences screen, its entries and what each button starts or reports.
 */
@RunWith(RobolectricTestRunner.class)
public class PrefsTest {

	/**
	 * The screen under test; each test assigns it before calling the helpers below, which all read
	 * it.
	 */
	private Prefs prefs;

	/** Taps the entry's row in the screen's list, as the user does. */
	private void click(String key) {
		Preference p = prefs.findPreference(key);
		ListView list = prefs.getListView();
		for (int i = 0; i < list.getCount(); i++) {
			// The list items are the Preference objects themselves, so the row is matched by
			// identity and clicked by its position.
			if (list.getItemAtPosition(i) == p) {
				list.performItemClick(null, i, i);
				return;
			}
		}
		// A key that is missing or not shown in the list fails the test instead of being skipped.
		fail("no row for " + key);
	}

	private Intent next() {
		// Takes the next started activity off the queue, so each start is seen once; returns null
		// when nothing more was started.
		return shadowOf(prefs).getNextStartedActivity();
	}

	private void assertView(int link, Intent intent) {
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		// The link argument is a string resource id, and the intent's data must equal that string
		// exactly.
		assertEquals(prefs.getString(link), intent.getDataString());
	}

	@Test
	public void preferencesScreen() {
		MemoQueue queue = new MemoQueue(RuntimeEnvironment.getApplication());
		// Three memos are queued, so the clear button's toast must count all three whatever their
		// second argument.
		queue.add("a.wav", 0);
		queue.add("b.wav", 0);
		queue.add("c.wav", 7);
		prefs = Robolectric.buildActivity(Prefs.class).setup().get();

		// What onCreate wires and what the rest of the app reads.
		for (String key : new String[] { "upgrade_pref_button_in_about_section", "intro_video_pref_button_in_about_section",
				"send_to_dropbox", "dropbox_authorization_button", "clear_queue_button", "prefs_button_share_in_about_section",
				"prefs_button_privacy_info", "prefs_key_about", "why_upgrade_pref_button_in_about_section",
				"prefs_button_show_shortcut_tutorial", "prefs_button_rate_netmemo", "prefs_button_contact",
				"immediaterecord", prefs.getString(R.string.prefs_key_recording_sound_format), "usecustomreclength",
				"customreclength", "tipsenabled", "destinationEmailAddress", "defaultSubject", "defaultMessage",
				"datetimesuffix", "extraEmailSuffix", "useinternalmail", "smtpusername", "smtppassword",
				"dropbox_destination_subfolder" }) {
			// The key is the failure message, so a missing entry is named in the report.
			assertNotNull(key, prefs.findPreference(key));
		}
		assertTrue(prefs.findPreference("prefs_key_about").getSummary().toString().startsWith("v."));
		// No access tokens are stored, so the authorization entry shows the unlinked summary.
		assertEquals("Click here to establish link to Dropbox", prefs.findPreference("dropbox_authorization_button").getSummary());

		click("clear_queue_button");
		assertEquals("Deleted 3 memos from queue", ShadowToast.getTextOfLatestToast());
		assertEquals(0, queue.count());
		// Clearing the queue also starts NetMemoService.
		assertEquals(NetMemoService.class.getName(), shadowOf(prefs).getNextStartedService().getComponent().getClassName());

		click("prefs_button_privacy_info");
		AlertDialog privacy = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(privacy.isShowing());
		assertEquals("Netmemo Privacy Policy", shadowOf(privacy).getTitle());
		// The neutral button only closes the privacy dialog; no activity is started, as the next
		// check shows.
		privacy.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(privacy.isShowing());
		assertNull(next());

		click("why_upgrade_pref_button_in_about_section");
		AlertDialog why = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(prefs.getString(R.string.why_upgrade_message), shadowOf(why).getMessage());
		// The why-upgrade dialog's negative button leads to the upgrade link.
		why.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(why.isShowing());
		assertView(R.string.upgrade_link, next());

		click("prefs_button_share_in_about_section");
		Intent chooser = next();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		// The shared text ends with a space followed by the share link.
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith(" " + prefs.getString(R.string.share_button_link)));

		click("prefs_button_rate_netmemo");
		assertView(R.string.google_play_link, next());
		click("prefs_button_contact");
		Intent contact = next();
		assertEquals(Intent.ACTION_SEND, contact.getAction());
		assertEquals("feedback@mail.example", contact.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		click("intro_video_pref_button_in_about_section");
		assertView(R.string.intro_video_link, next());
		click("prefs_button_show_shortcut_tutorial");
		assertView(R.string.tutorial_video_link, next());
		click("upgrade_pref_button_in_about_section");
		assertView(R.string.upgrade_link, next());

		// Ticking "Send to Dropbox" while unlinked.
		click("send_to_dropbox");
		assertEquals(ActivityDropboxAuthenticator.class.getName(), next().getComponent().getClassName());
		// While unlinked, ticking the box opens the authenticator and the stored value is still
		// true.
		assertTrue(prefs.getPreferenceManager().getSharedPreferences().getBoolean("send_to_dropbox", false));
	}

	@Test
	public void clearQueueCountsWhatWasDeleted() {
		new MemoQueue(RuntimeEnvironment.getApplication()).add("a.wav", 0);
		prefs = Robolectric.buildActivity(Prefs.class).setup().get();

		click("clear_queue_button");
		// With one memo the toast uses the singular form.
		assertEquals("Deleted 1 memo from queue", ShadowToast.getTextOfLatestToast());
		// Takes the service start caused by the first clear off the queue, so the next check sees
		// only the second one.
		shadowOf(prefs).getNextStartedService();
		click("clear_queue_button");
		assertEquals("No memos to delete.", ShadowToast.getTextOfLatestToast());
		// Even with an empty queue, clearing starts the service again.
		assertNotNull(shadowOf(prefs).getNextStartedService());
	}

	@Test
	public void dropboxSwitchOpensAuthenticatorOnlyWhenTurnedOnUnlinked() {
		// The box starts ticked, so this tap turns it off, and turning it off starts nothing.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean("send_to_dropbox", true).commit();
		prefs = Robolectric.buildActivity(Prefs.class).setup().get();
		click("send_to_dropbox");
		assertNull(next());

		RuntimeEnvironment.getApplication().getSharedPreferences("dropbox_prefs", 0).edit()
				.putString("ACCESS_KEY", "key").putString("ACCESS_SECRET", "secret").commit();
		prefs = Robolectric.buildActivity(Prefs.class).setup().get();
		// Once the key and secret are stored, the summary reports the link.
		assertEquals("Link to Dropbox has been established", prefs.findPreference("dropbox_authorization_button").getSummary());
		click("send_to_dropbox");
		// Turning the box on while linked starts nothing and keeps the value true.
		assertNull(next());
		assertTrue(prefs.getPreferenceManager().getSharedPreferences().getBoolean("send_to_dropbox", false));
		// The setup button still opens the authenticator, there to unlink.
		click("dropbox_authorization_button");
		assertEquals(ActivityDropboxAuthenticator.class.getName(), next().getComponent().getClassName());
	}
}
