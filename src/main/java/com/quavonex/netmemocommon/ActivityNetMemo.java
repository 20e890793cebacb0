/*
 * Runs the main screen of a voice-memo recorder. On launch it decides whether to show the main
 * layout, an upgrade notice or an intro, or to go straight to recording, and it routes the results
 * of the activities it starts for a result. loadPreferences copies settings into fields.
 * Per-shortcut state comes from ShortcutPrefs and PauseResumeStore, both keyed by shortcutId,
 * which is 0 when no shortcut opened the activity. checkResumeState either starts a new recording
 * or asks whether to resume a paused one, and startRecording validates storage and delivery
 * settings before launching ActivityRecording. onActivityResult uses the request code (1
 * recording, 2 final screen, 3 preferences or shortcut update, 4 upgrade notice) and the result
 * code to clear or save the paused state and then to continue or close.
 */
package com.quavonex.netmemocommon;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.preference.PreferenceManager;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.google.ads.AdRequest;
import com.google.ads.AdView;
import com.quavonex.netmemocommon.shortcut.ActivityShortcutUpdate_Dropbox;
import com.quavonex.netmemocommon.shortcut.ActivityShortcutUpdate_Email;
import com.quavonex.netmemocommon.support.ActivityErrorDialog;
import com.quavonex.netmemocommon.support.ActivityIntroMessage;
import com.quavonex.netmemocommon.support.ActivityTipsAndTricks;
import com.quavonex.netmemocommon.support.ActivityUpgradeNotification;
import com.quavonex.netmemocommon.support.Prefs;
import com.quavonex.netmemocommon.utils.DropboxHelper;
import com.quavonex.netmemocommon.utils.Mp3FileWriter;
import com.quavonex.netmemocommon.utils.PauseResumeStore;
import com.quavonex.netmemocommon.utils.ShortcutPrefs;
import com.quavonex.netmemocommon.utils.MessageFormatter;

import java.text.NumberFormat;
import java.util.Date;

public class ActivityNetMemo extends Activity {

	/**
	 * Free-space floor in bytes on external storage; 3.0e7 / 1048576 is shown to the user as about
	 * 28.6 MB.
	 */
	private static double minFreeSpace = 3.0e7;

	/**
	 * When true, onCreate skips the main screen and goes to checkResumeState, and most recording
	 * results close the activity.
	 */
	private boolean immediateRecord = false;
	private boolean tipsEnabled = true;
	private boolean useCustomRecLength = false;
	private boolean uiInitialized = false;

	/**
	 * True only when the launching intent carried a non-zero shortcut id; it selects the
	 * shortcut-specific checks, the progress-bar color and closing after recording.
	 */
	boolean startedByShortcut = false;

	private int customRecLength = 0;
	/**
	 * Filled by checkResumeState from PauseResumeStore just before the resume dialog is shown, so
	 * they hold the paused recording's length and sizes while the dialog is open.
	 */
	int resumeLength = 0;
	int resumeFileSizeEncoded = 0;
	int resumeFileSizeRaw = 0;
	/**
	 * Numeric format code; startRecording maps 1 and 4 to .wav, 2 and 3 to .ogg, 5 and 6 to .mp3,
	 * and any other value to .wav.
	 */
	private int soundFormat = 0;

	/**
	 * Id of the launching shortcut, 0 when none; it is also the key for ShortcutPrefs and
	 * PauseResumeStore lookups, so launches without a shortcut share the entry stored under 0.
	 */
	long shortcutId = 0;

	/**
	 * Set by startRecording, then passed to ActivityFinal or saved with a paused recording.
	 */
	private String fileName;
	/**
	 * Read from PauseResumeStore by shouldStartNewRecording and checkResumeState; startRecording
	 * reuses it when resuming.
	 */
	private String resumeFileName;
	/**
	 * Saved with a paused recording and later compared with the stored value to decide whether a
	 * resume is allowed.
	 */
	private String destinationEmail;

	private TextView tipLabel;
	private AdView adView;

	private ShortcutPrefs shortcutStore;
	PauseResumeStore recordingStore;

	/**
	 * Request code 3 returns to onActivityResult, which reloads preferences and re-runs
	 * checkResumeState in immediate-record or shortcut mode.
	 */
	final void openPreferences() {
		startActivityForResult(new Intent(getBaseContext(), Prefs.class), 3);
	}

	/**
	 * Reached from result code 1 of ActivityRecording; request code 2 makes the final screen's
	 * return close this activity in immediate-record or shortcut mode.
	 */
	private void openFinalScreen(final int duration, final int size, final int sizeRaw, final int sampleRate) {
		Intent i;
		i = new Intent(getBaseContext(), ActivityFinal.class);
		i.putExtra("com.quavonex.netmemofilename", fileName);
		i.putExtra("com.quavonex.netmemoshortcutid", shortcutId);
		i.putExtra("com.quavonex.netmemostats_datasize", sizeRaw);
		i.putExtra("com.quavonex.netmemostats_duration", duration);
		i.putExtra("com.quavonex.netmemostats_filesize", size);
		i.putExtra("com.quavonex.netmemostats_samplerate", sampleRate);
		startActivityForResult(i, 2);
	}

	/**
	 * Sets both fields on every call, so onNewIntent with a plain intent clears an earlier
	 * shortcut state; id 0 counts as not started by shortcut.
	 */
	private void readShortcutIntent(final Intent intent) {
		Bundle extras;

		extras = intent.getExtras();
		if (extras != null) {
			shortcutId = extras.getLong("com.quavonex.netmemoshortcutid", 0);
			if (shortcutId != 0) {
				startedByShortcut = true;
			} else { startedByShortcut = false; }
		} else { startedByShortcut = false; }
	}

	/**
	 * The message is a separate activity, so callers can call finish right after and still leave
	 * it on screen.
	 */
	private void showError(final String errorMessage) {
		Intent intent;

		intent = new Intent(getBaseContext(), ActivityErrorDialog.class);
		intent.putExtra(android.content.Intent.EXTRA_TEXT, errorMessage);
		startActivity(intent);
	}

	/**
	 * Picks the file name and, only if checkRecordingPrerequisites passes, launches
	 * ActivityRecording with request code 1 so its outcome comes back through onActivityResult.
	 * The format is re-read here so the extension matches the current setting.
	 */
	final void startRecording(final boolean doResume, final int prevDuration, final int prevFileSizeEncoded,
			final int prevFileSizeRaw, final boolean saveToSdCard) {

		String extension;
		SharedPreferences sharedPrefs;
		Intent intent;

		sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		// A non-numeric stored value throws NumberFormatException here.
		soundFormat = Integer.parseInt(sharedPrefs.getString(getString(R.string.prefs_key_recording_sound_format),
				getResources().getString(R.string.default_recording_format)));

		switch (soundFormat) {
		case 1:
			extension = ".wav";
			break;
		case 2:
			extension = ".ogg";
			break;
		case 3:
			extension = ".ogg";
			break;
		case 4:
			extension = ".wav";
			break;
		case 5:
			extension = ".mp3";
			break;
		case 6:
			extension = ".mp3";
			break;
		default:
			extension = ".wav";
			break;
		}

		// A resume reuses the name read from PauseResumeStore; a new recording is named by
		// two-digit year, month and day, an underscore, then hour, minute and second, plus the
		// extension.
		if (doResume) {
			fileName = resumeFileName;
		} else {
			// Android's DateFormat writes "kk" as the hour of the day from 00 to 23, as "HH" would.
			fileName = DateFormat.format("yyMMdd_kkmmss", new Date()) + extension;
		}

		// fileName is assigned even when this check fails, so it keeps the name of a recording
		// that never started until the next call.
		if (checkRecordingPrerequisites()) {
			intent = new Intent(getBaseContext(), ActivityRecording.class);
			intent.putExtra("com.quavonex.netmemofilename", fileName);
			intent.putExtra("com.quavonex.netmemoresumemode", doResume);
			intent.putExtra("com.quavonex.netmemoresumelength", prevDuration);
			intent.putExtra("com.quavonex.netmemoresumefilesizeenc", prevFileSizeEncoded);
			intent.putExtra("com.quavonex.netmemoresumefilesizeraw", prevFileSizeRaw);
			intent.putExtra("com.quavonex.netmemostartedbyshortcut", startedByShortcut);
			intent.putExtra("com.quavonex.netmemoshortcutid", shortcutId);
			startActivityForResult(intent, 1);
		}
	}

	/**
	 * Request code 3 means the return re-runs checkResumeState in immediate-record or shortcut
	 * mode, as it does after preferences.
	 */
	private void openShortcutUpdate() {
		Intent intent;

		// Type 2 is a Dropbox shortcut
		if (shortcutStore.getShortcutType(shortcutId) == 2) {
			intent = new Intent(getBaseContext(), ActivityShortcutUpdate_Dropbox.class);
		} else {
			intent = new Intent(getBaseContext(), ActivityShortcutUpdate_Email.class);
		}

		intent.putExtra("com.quavonex.netmemoshortcutid", shortcutId);
		startActivityForResult(intent, 3);
	}

	/**
	 * Advances a tip counter kept in preferences and shows that tip, skipping tips for features
	 * already set up. Example: counter -1 gives index 0; with a destination address saved, 0 is
	 * skipped and 1 is shown; if "immediaterecord" is also true, 1 is skipped too and 2 is shown.
	 * Any exception, including division by zero from an empty tip array, is swallowed and leaves
	 * the label unchanged.
	 */
	private void showNextTip() {

		try {
			if (tipsEnabled) {
				int tipIndex;
				int emailTemplateIndex;
				int shareRecIndex;
				int cycleProtection;
				int clickableArrayPointer;
				boolean goForClickable;
				boolean shareTemplatesEnabled;
				SharedPreferences.Editor sharedEditor;
				String[] tips;
				String emailTemplateAddress;
				SharedPreferences sharedPrefs;


				sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
				emailTemplateAddress = sharedPrefs.getString("destinationEmailAddress", "");
				shareTemplatesEnabled = sharedPrefs.getBoolean("immediaterecord", false);
				tipIndex =  sharedPrefs.getInt("tipCounter", -1);

				if (emailTemplateAddress.compareTo("") != 0) {
					emailTemplateIndex = 0;
				} else { emailTemplateIndex = -1; }

				if (shareTemplatesEnabled) {
					shareRecIndex = 1;
				} else { shareRecIndex = -1; }

				tips = getResources().getStringArray(R.array.app_tip_messages);
				tipIndex = (tipIndex + 1) % tips.length;

				// Avoid showing certain tips (e.g. asking the user to setup feature that is already enabled)
				cycleProtection = 0;
				// With one tip and index 0 excluded, the index would stay at 0 forever; the
				// counter breaks out after tips.length + 1 steps and the excluded tip is shown
				// anyway.
				while ((tipIndex == emailTemplateIndex) || (tipIndex == shareRecIndex)) {
					tipIndex = (tipIndex + 1) % tips.length;

					cycleProtection += 1;
					if (cycleProtection > tips.length) {
						break;
					}
				}

				// The stored index is the one shown, so the next call starts after it; commit
				// writes synchronously.
				sharedEditor = sharedPrefs.edit();
				sharedEditor.putInt("tipCounter", tipIndex);
				sharedEditor.commit();

				tipLabel.setText(tips[tipIndex]);

				clickableArrayPointer = 0;
				goForClickable = false;
				// The label becomes clickable only when the shown index appears in the
				// clickable-indices resource array; the array is fetched again for every
				// comparison.
				while (clickableArrayPointer < getResources().getIntArray(R.array.app_tip_messages_clickable_indices).length) {

					if (tipIndex == getResources().getIntArray(R.array.app_tip_messages_clickable_indices)[clickableArrayPointer]) {
						goForClickable = true;
						break;
					}

					++clickableArrayPointer;
				}	

				if (goForClickable) {
					tipLabel.setClickable(true);
				} else {
					tipLabel.setClickable(false);
				}

			} else {
				tipLabel.setText("");
			}
		} catch (Exception e) {
			// Fail silently for all cases
		}
	}

	/**
	 * Logs a FlurryAgent event, then opens the upgrade link in whatever app handles ACTION_VIEW
	 * for it.
	 */
	final void openUpgradePage() {
		FlurryAgent.onEvent(getString(R.string.flurry_event_id_upgrade_click_on_main_screen));
		String url = getString(R.string.upgrade_link);
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setData(Uri.parse(url));
		startActivity(i);
	}

	private void sendFeedback() {
		startActivity(feedbackIntent(this));
	}

	/**
	 * The feedback e-mail, sent from the options menu and from the contact entry in Preferences.
	 */
	public static Intent feedbackIntent(final Context context) {
		Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
		emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] {"feedback@mail.example"});
		emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Netmemo feedback");
		// The body is buildDeviceInfo's text, which starts with blank lines above the device
		// details.
		emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, buildDeviceInfo(context));
		emailIntent.setType("multipart/mixed");
		return emailIntent;
	}

	/**
	 * Called from onCreate, onResume and at the start of onActivityResult, so changes made in
	 * Preferences are in the fields before any decision to resume or finish. customreclength
	 * defaults to "20" and must parse as an integer.
	 */
	private void loadPreferences() {
		SharedPreferences sharedPref;

		sharedPref = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		immediateRecord = sharedPref.getBoolean("immediaterecord", false);
		tipsEnabled = sharedPref.getBoolean("tipsenabled", true);
		useCustomRecLength = sharedPref.getBoolean("usecustomreclength", false);
		customRecLength = Integer.parseInt(sharedPref.getString("customreclength", "20"));
		soundFormat = Integer.parseInt(sharedPref.getString(getString(R.string.prefs_key_recording_sound_format),
				getResources().getString(R.string.default_recording_format)));
		destinationEmail = sharedPref.getString("destinationEmailAddress", getString(R.string.default_email_address));
	}

	/**
	 * finish only schedules closing, and the caller keeps running after it, so onCreate and
	 * onResume continue their work.
	 */
	private void checkStorageMounted() {

		String status;
		status = Environment.getExternalStorageState();

		if (!status.equals(Environment.MEDIA_MOUNTED)) {
			showError("The SD-card is not available to Netmemo. Netmemo can't work without an SD-card!\n\nIs it perhaps mounted as USB-storage?");
			finish();
		}
	}

	/**
	 * Returns true when recording may start. On a shortcut launch each failure also finishes the
	 * activity; on a normal launch the error is shown and the main screen stays. Checks run in
	 * this order: the shortcut has data (type 0 means none), then free space, then either the
	 * Dropbox link or, when in-app mail sending is on, the destination address and SMTP
	 * credentials.
	 */
	private boolean checkRecordingPrerequisites() {

		boolean startedByDropboxShortcut;
		String destinationAddress;
		SharedPreferences sharedPref;
		boolean emailSendingEnabled;
		String smtpUsername;
		String smtpPassword;
		DropboxHelper dbhelp;
		double freeSpace;
		NumberFormat mbFormatter;

		sharedPref = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		emailSendingEnabled = sharedPref.getBoolean("useinternalmail", false);
		smtpUsername = sharedPref.getString("smtpusername", "");
		smtpPassword = sharedPref.getString("smtppassword", "");

		if (startedByShortcut) {
			// Check that this shortcut has some data
			if (shortcutStore.getShortcutType(shortcutId) == 0) {
				showError("This shortcut does not have any data associated with it (e.g., destination address). This happens if you created this shortcut and then later reset or re-installed Netmemo. \n\nPlease delete this shortcut and create a new one instead.");
				finish();
				return false;
			}

			// Check free space
			if (hasInsufficientSpace()) {
				// Example: 20,971,520 free bytes is shown as 20 MB, against the 28.6 MB required.
				freeSpace = getFreeSpaceBytes();
				mbFormatter = NumberFormat.getInstance();
				mbFormatter.setMaximumFractionDigits(1);
				showError("Not enough free space on SD-card!\n\nNetmemo has detected that you have "
						+ mbFormatter.format(freeSpace / 1048576) + " MB available. Netmemo requires at least "
						+ mbFormatter.format(minFreeSpace / 1048576)
						+ " MB to properly record audio. Try to free up some space and then restart Netmemo.");
				finish();
				return false;
			}

			// Type 2 shortcuts need only a linked Dropbox and skip every e-mail check; other types
			// are checked only when "useinternalmail" is on.
			startedByDropboxShortcut = shortcutStore.getShortcutType(shortcutId) == 2;
			destinationAddress = shortcutStore.getEmail(shortcutId);

			if (  !startedByDropboxShortcut) {
				if (emailSendingEnabled) {
					// A null address skips the empty check and is passed on to containsValidEmailAddress
					// as it is.
					if (destinationAddress != null) {
						if (destinationAddress.compareTo("") == 0) {
							showError("The shortcut labelled '" + shortcutStore.getLabel(shortcutId)
									+ "' does not specify a destination e-mail address.\n\nPlease remove this shortcut and create a new one with at least one valid destination e-mail address.");
							finish();
							return false; 
						}
					}

					if (!MessageFormatter.containsValidEmailAddress(destinationAddress)) {
						showError("The destination e-mail address provided by the shortcut labelled '" + shortcutStore.getLabel(shortcutId)
								+ "'seems to not contain any valid e-mail addresses.\n\nPlease remove this shortcut and create a new one.");
						finish();
						return false;
					}
					// Both the SMTP username and the password must be non-empty.
					if ((smtpUsername.compareTo("") == 0) || (smtpPassword.compareTo("") == 0)) {
						showError("Netmemo has detected that you wish to have messages sent automatically. To use this feature you also need to provide a Gmail username and password in Preferences.");
						finish();
						return false;
					}
				}
			} else {
				dbhelp = new DropboxHelper(this);
				if (!dbhelp.isLinked()) {
					showError("This shortcut will try to upload your recording to your Dropbox. However, in order to do so, Netmemo needs your permission to upload files into a specific folder in your Dropbox. To grant this permission, click 'Setup Dropbox connection' in Netmemo Preferences.");
					finish();
					return false;
				}
			}

			return true;

		} else {

			// Same message as the shortcut path, but without finish, so the user stays on the main
			// screen.
			if (hasInsufficientSpace()) {
				freeSpace = getFreeSpaceBytes();
				mbFormatter = NumberFormat.getInstance();
				mbFormatter.setMaximumFractionDigits(1);
				showError("Not enough free space on SD-card!\n\nNetmemo has detected that you have "
						+ mbFormatter.format(freeSpace / 1048576) + " MB available. Netmemo requires at least "
						+ mbFormatter.format(minFreeSpace / 1048576)
						+ " MB to properly record audio. Try to free up some space and then restart Netmemo.");
				return false;
			}

			// Without a shortcut, the Dropbox choice and the address come from preferences; the
			// empty default fails the empty-address check when mail sending is on.
			startedByDropboxShortcut = sharedPref.getBoolean("send_to_dropbox", false);
			destinationAddress = sharedPref.getString("destinationEmailAddress", "");

			if (!startedByDropboxShortcut) {
				if (emailSendingEnabled) {
					if (destinationAddress.compareTo("") == 0) {
						showError("Netmemo has detected that you wish to have messages sent automatically. Please also provide a destination e-mail address in Preferences!\n\nThis is needed because you will not be given the opportunity to enter an e-mail address after recording (Netmemo will attempt to send the recording without your interaction).");
						return false;
					}
					if (!MessageFormatter.containsValidEmailAddress(destinationAddress)) {
						showError("Netmemo has detected that you wish to have messages sent automatically. There seems to be something wrong with the destination e-mail address you have provided. Please update it.");
						return false;
					}
					if ((smtpUsername.compareTo("") == 0) || (smtpPassword.compareTo("") == 0)) {
						showError("Netmemo has detected that you wish to have messages sent automatically. To use this feature you also need to provide a Gmail username and password in Preferences.");
						return false;
					}
				}
			} else {
				dbhelp = new DropboxHelper(this);
				if (!dbhelp.isLinked()) {
					showError("This shortcut will try to upload your recording to your Dropbox. However, in order to do so, Netmemo needs your permission to upload files into your Dropbox. To grant this permission, click 'Setup Dropbox connection' in Netmemo Preferences.");
					return false;
				}
			}

			return true;

		}
	}

	/**
	 * Builds three newlines, then version name and package name, then model, brand, manufacturer,
	 * CPU ABI and board. If the package lookup throws, those two lines are left out and the device
	 * lines still follow.
	 */
	private static String buildDeviceInfo(final Context context) {

		String result;
		result = "\n\n\n";

		try {
			result = result + "Netmemo version: " + context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName + "\n";
			result = result + "Netmemo type: [" + context.getPackageName() + "]" + "\n";
		} catch (Exception e) {} // Do nothing
 
		result = result + "Model: " + Build.MODEL + "\n";
		result = result + "Brand: " + Build.BRAND + "\n";
		result = result + "Manufacturer: " + Build.MANUFACTURER + "\n";
		result = result + "CPU: " + Build.CPU_ABI + "\n";
		result = result + "Board: " + Build.BOARD;

		return result;		
	}

	private void openTipsAndTricks() {
		Intent i;

		i = new Intent(getBaseContext(), ActivityTipsAndTricks.class);
		startActivity(i);
	}

	/**
	 * The first-run flag is cleared before the intro check, so the intro can appear at most once
	 * while preferences are kept, and not at all if the intro resource flag is off on that run.
	 * Returns whether the intro activity was started.
	 */
	private boolean showStartupScreen() {
		boolean firstRun;
		SharedPreferences pref;

		Log.d("Netmemo", "Checking whether to show startup screen...");

		// Check whether it is the first run (first install)
		pref = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		firstRun = pref.getBoolean("firtsRun_1", true);

		Log.d("Netmemo", "firstRun = " + firstRun);

		// Next time it should not be as first run
		SharedPreferences.Editor ed = pref.edit();
		ed.putBoolean("firtsRun_1", false);
		ed.commit();

		Intent introIntent;
		if (firstRun && getResources().getBoolean(R.bool.enable_intro_video_startup_screen)) {
			Log.d("Netmemo", "Starting intro message activity");
			ActivityUpgradeNotification.markNotificationShown(this);
			introIntent = new Intent(getBaseContext(), ActivityIntroMessage.class);
			startActivity(introIntent);
			return true;
		} else { return false; }

	}

	/**
	 * Reads the same flag without clearing it; onCreate calls it before showStartupScreen writes
	 * false, so the upgrade notice is skipped on a first run.
	 */
	private boolean isFirstRun() {
		SharedPreferences pref;

		// Check whether it is the first run (first install)
		pref = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		return pref.getBoolean("firtsRun_1", true);
	}

	/**
	 * Worked values: 45 gives "45 seconds", 75 gives "1 minute", and 150 gives 2.5, which
	 * Math.round turns into "3 minutes". Both button listeners receive this activity.
	 */
	private void showResumeDialog() {
		long resumeDuration;
		AlertDialog.Builder builder;
		String timeString;

		builder = new AlertDialog.Builder(this);

		resumeDuration =  Mp3FileWriter.getDurationSeconds(resumeFileName);

		if (resumeDuration < 60) {
			timeString = resumeDuration + " seconds";
		} else if (resumeDuration < 90) {
			timeString = "1 minute";
		} else { timeString = Math.round((float) resumeDuration / 60) + " minutes"; } 

		builder.setTitle("Resume previous recording?");
		builder.setMessage("The recording you started " + timeString + " ago was interrupted.");
		builder.setPositiveButton("Resume", new ResumeDialogPositiveListener(this));
		builder.setNegativeButton("Start new", new ResumeDialogNegativeListener(this));
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * If PauseResumeStore reports a paused recording for shortcutId and shouldStartNewRecording
	 * does not rule it out, loads its stats into the resume fields and asks the user; otherwise
	 * starts a fresh recording at zero length and size. The fields must be set first because
	 * showResumeDialog reads resumeFileName.
	 */
	final void checkResumeState() {

		if (recordingStore.isLastRecordingPaused(shortcutId)) {

			if (shouldStartNewRecording()) {
				startRecording(false, 0, 0, 0, startedByShortcut);
			} else {
				resumeFileName = recordingStore.getFileName(shortcutId);
				resumeLength = recordingStore.getLengthSeconds(shortcutId);
				resumeFileSizeEncoded = recordingStore.getEncodedSize(shortcutId);
				resumeFileSizeRaw = recordingStore.getRawSize(shortcutId);

				showResumeDialog();
			}
		} else {
			startRecording(false, 0, 0, 0, startedByShortcut);
		}
	}

	/**
	 * Returns true when the paused recording cannot be continued. That is when getDurationSeconds
	 * reports more than 10800, when the sound format changed, when the custom length differs while
	 * custom length is on, or, for launches without a shortcut, when the saved destination differs
	 * from the current address. It also sets resumeFileName as a side effect.
	 */
	private boolean shouldStartNewRecording() {
		String destinationOfSavedRecording;

		resumeFileName = recordingStore.getFileName(shortcutId);

		// Too old to resume
		if (Mp3FileWriter.getDurationSeconds(resumeFileName) > 10800 /* 3 hours */) {
			return true;
		}

		// Check sound formats
		if (recordingStore.getSoundFormat(shortcutId) != soundFormat) {
			return true;
		}

		// Check max. length
		if (useCustomRecLength) {
			if (recordingStore.getCustomDuration(shortcutId) != customRecLength) {
				return true;
			}
		}

		// Check that destination was not changed
		destinationOfSavedRecording = recordingStore.getDestination(shortcutId);
		if (startedByShortcut) {
			return false;
		} else {
			return !destinationOfSavedRecording.equals(destinationEmail);
		}
	}

	/**
	 * uiInitialized keeps onResume, which calls this every time, from inflating the layout and
	 * wiring listeners again. Shortcut icon color 2 gives the red progress drawable, 3 the blue
	 * one and any other value the default; normal launches keep the layout's own drawable.
	 */
	private void setupLayout() {
		ProgressBar progressBar;

		if (!uiInitialized) {
			setContentView(R.layout.layout_main);

			// Custom color progress bar
			progressBar = (ProgressBar) findViewById(R.id.recordingprogress);
			if (startedByShortcut) {
				switch (shortcutStore.getIconColor(shortcutId)) {

				case 2:
					progressBar.setProgressDrawable(getResources().getDrawable(R.drawable.my_progress_red));
					break;

				case 3:
					progressBar.setProgressDrawable(getResources().getDrawable(R.drawable.my_progress_blue));
					break;

				default:
					progressBar.setProgressDrawable(getResources().getDrawable(R.drawable.my_progress));
					break;
				}

				progressBar.invalidate();
			}

			try {
				tipLabel = ((TextView)findViewById(R.id.label_tip));
			} catch (Exception e) {
				// Fail silently for all cases
			}
			// When tips are off, the tip view is removed from main_layout and errors are ignored.
			if (!tipsEnabled) {
				try {
					LinearLayout layout = (LinearLayout)findViewById(R.id.main_layout);
					layout.removeView(tipLabel);
					layout.invalidate();	
				} catch (Exception e) {}
			}

			((ImageButton)findViewById(R.id.buttonrecord)).setOnClickListener(new NetMemoRecordClickListener(this));
			((ImageButton)findViewById(R.id.home_button_prefs)).setOnClickListener(new NetMemoPrefsClickListener(this));

			if (tipsEnabled) {
				try {
					tipLabel = ((TextView)findViewById(R.id.label_tip));
					tipLabel.setOnClickListener(new NetMemoTipClickListener(this));
				} catch (Exception e) { 
					// Fail silently for all cases
				}
			}

			uiInitialized = true;
		}
	}

	/**
	 * Compares the bytes available on external storage with minFreeSpace.
	 */
	private boolean hasInsufficientSpace() {
		return getFreeSpaceBytes() < minFreeSpace;
	}

	private double getFreeSpaceBytes() {
		StatFs stats;
		double result;

		stats = new StatFs(Environment.getExternalStorageDirectory().getPath());
		// Both StatFs values are ints, so converting to double before multiplying avoids overflow:
		// 1,000,000 blocks of 4096 bytes is 4,096,000,000, above Integer.MAX_VALUE.
		result = (double) stats.getAvailableBlocks() * stats.getBlockSize();

		return result;
	}

	@Override
	public void finish() {
		super.finish();
	}

	/**
	 * For a recording result, code 1 carries the stats on to the final screen, 9 saves the
	 * recording's state, 4 and 5 open preferences or the shortcut editor, and 0, 2, 6 and 7 close
	 * in immediate-record or shortcut mode. Every handled code except 9 first clears the stored
	 * paused state.
	 */
	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {

		int duration;
		int fileSize;
		int rawFileSize;
		int sampleRate;

		// Reloaded first, so a return from Preferences (request 3) uses the new settings in
		// checkResumeState.
		loadPreferences();

		switch (requestCode) {

		case 1:

			if (resultCode == 6) {

				recordingStore.clearRecording(shortcutId);

				if (immediateRecord || startedByShortcut) {
					finish();
				}

			} else if (resultCode == 4) {

				recordingStore.clearRecording(shortcutId);
				openPreferences();

			} else if (resultCode == 5) {

				recordingStore.clearRecording(shortcutId);
				openShortcutUpdate();

			} else if (resultCode == 7) {

				recordingStore.clearRecording(shortcutId);

				if (immediateRecord || startedByShortcut) {
					finish();
				}

			} else if (resultCode == 2) {

				recordingStore.clearRecording(shortcutId);

				if (immediateRecord || startedByShortcut) {
					finish();
				}

			} else if (resultCode == 1) {

				duration = 0;
				fileSize = 0;
				rawFileSize = 0;
				sampleRate = 0;

				recordingStore.clearRecording(shortcutId);

				// If data or its extras are null, the exception is swallowed and the stats stay 0;
				// a missing key gives -1 instead.
				try {
					duration = data.getExtras().getInt("com.quavonex.netmemostats_duration", -1);
					fileSize = data.getExtras().getInt("com.quavonex.netmemostats_filesize", -1);
					rawFileSize = data.getExtras().getInt("com.quavonex.netmemostats_datasize", -1);
					sampleRate = data.getExtras().getInt("com.quavonex.netmemostats_samplerate", -1);
				} catch (Exception e) {}

				openFinalScreen(duration, fileSize, rawFileSize, sampleRate);

			} else if (resultCode == 9) {

				duration = 0;
				fileSize = 0;
				rawFileSize = 0;

				try {
					duration = data.getExtras().getInt("com.quavonex.netmemostats_duration", -1);
					fileSize = data.getExtras().getInt("com.quavonex.netmemostats_filesize", -1);
					rawFileSize = data.getExtras().getInt("com.quavonex.netmemostats_datasize", -1);
					data.getExtras().getInt("com.quavonex.netmemostats_samplerate", -1);
				} catch (Exception e) {}

				// Stores fileName, destinationEmail, the stats, soundFormat and customRecLength
				// under shortcutId; shouldStartNewRecording compares these on a later launch.
				recordingStore.saveRecording(true, shortcutId, fileName, destinationEmail, duration, fileSize, rawFileSize, soundFormat, customRecLength);

				if (immediateRecord || startedByShortcut) {
					finish();
				}

			} else if (resultCode == 0) {

				recordingStore.clearRecording(shortcutId);

				if (immediateRecord || startedByShortcut) {
					finish();
				}
			}
			break;

		case 2: // ActivityFinal
			if (immediateRecord || startedByShortcut) {
				finish();
			}
			break;

		// After preferences, a shortcut update or the upgrade notice, recording starts or resumes
		// by itself only in immediate-record or shortcut mode.
		case 3: // Preferences or shortcut update
		case 4: // Upgrade message
			// Check resume recording state
			if (immediateRecord || startedByShortcut) {
				checkResumeState();
			}
			break;

		}		

		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * The shortcut id is read before the branches because they depend on startedByShortcut. An
	 * upgrade notice comes first except on a first run, and recording is decided when it returns
	 * as request 4. Immediate-record and shortcut launches go straight to checkResumeState and
	 * leave the layout to onResume; otherwise the main screen and, on a first run, the intro are
	 * shown. Any exception shows its text in the error activity and closes this one.
	 */
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		try {

			checkStorageMounted();
			loadPreferences();
			shortcutStore = new ShortcutPrefs(this);
			recordingStore = new PauseResumeStore(this);

			readShortcutIntent(getIntent());

			// Decide upgrade or normal layout setup is necessary
			if (ActivityUpgradeNotification.checkUpgradeNotification(this) && (!isFirstRun())) {
				Intent notification;
				notification = new Intent(getBaseContext(), ActivityUpgradeNotification.class);
				startActivityForResult(notification, 4);
				setupLayout();
			} else if (immediateRecord || startedByShortcut) {
				checkResumeState();
			} else {
				// Intro screen executed only upon first application run
				setupLayout();
				showStartupScreen();
			}
		} catch (Exception e) {
			showError("Hmm... something went wrong. Here's what Android OS has to say about it:" + "\n" + e.toString());
			finish();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		// Inflate menu for activity
		getMenuInflater().inflate(R.menu.options_menu, menu);
		return true;
	}

	/**
	 * adView is assigned only in onResume when ads are enabled, so it can still be null here.
	 */
	@Override
	protected void onDestroy() {
		if (adView != null) {
			adView.destroy();
		}

		super.onDestroy();
	}

	/**
	 * setIntent makes later getIntent calls return the new intent; the shortcut fields are
	 * updated, but no recording is started from here.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		readShortcutIntent(intent);
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		if (item.getItemId() == R.id.menu_options_exit){
			finish();
		} else if (item.getItemId() == R.id.menu_options_prefs) {
			openPreferences();
		} else if (item.getItemId() == R.id.menu_options_feedback) {
			sendFeedback();
		} else if (item.getItemId() == R.id.menu_options_tipsandtricks) {
			openTipsAndTricks();
		} else {
			return super.onOptionsItemSelected(item);
		}

		return true;
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	/**
	 * Runs on every return to this screen: it inflates the layout once, refreshes preferences and
	 * shows the next tip, rechecks storage, loads an ad when enable_ads is true, and starts
	 * NetMemoService. Starting a service that is already running delivers another start request
	 * instead of creating it again.
	 */
	@Override
	protected void onResume() {
		super.onResume();

		setupLayout();

		loadPreferences();
		if (tipsEnabled) {
			showNextTip();
		} else {
			try {
				LinearLayout layout = (LinearLayout)findViewById(R.id.main_layout);
				layout.removeView(tipLabel);
				layout.invalidate();
			} catch (Exception e) {}
		}

		checkStorageMounted();

		if (getResources().getBoolean(R.bool.enable_ads)) {
			adView = (AdView) this.findViewById(R.id.adView_main);
			adView.loadAd(new AdRequest());
		}

		// Start the background service
		startService(new Intent(this, NetMemoService.class));
	}

	/**
	 * The FlurryAgent session opened here is ended in onStop, so each visible period is one
	 * session.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		FlurryAgent.onStartSession(this, getString(R.string.flurry_id));
	}

	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}

}
