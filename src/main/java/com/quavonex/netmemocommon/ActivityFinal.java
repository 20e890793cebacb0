/*
 * Finishes a recording session: it converts the recorded file named in the launching intent, picks
 * one of six delivery modes and then either hands the file to an external mail app or queues it
 * for NetMemoService. The mode comes from the optional shortcut id extra together with the shared
 * preferences and the per-shortcut settings in ShortcutPrefs. After delivery starts, it reports
 * preference values, recording statistics and the chosen mode as Flurry events and closes itself.
 * Any exception in that flow is shown through ActivityErrorDialog instead.
 */
package com.quavonex.netmemocommon;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.quavonex.netmemocommon.support.ActivityErrorDialog;
import com.quavonex.netmemocommon.utils.MemoQueue;
import com.quavonex.netmemocommon.utils.MessageFormatter;
import com.quavonex.netmemocommon.utils.Mp3FileWriter;
import com.quavonex.netmemocommon.utils.ShortcutPrefs;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class ActivityFinal extends Activity {
	/**
	 * Mode codes returned by getActivityMode and matched in both onCreate and logUsageStats, so
	 * any new code needs a case in both switches.
	 */
	private static final int ACTIVITY_MODE_REGULAR_EMAIL_EXTERNAL = 1;
	private static final int ACTIVITY_MODE_REGULAR_EMAIL_INTERNAL = 2;
	private static final int ACTIVITY_MODE_REGULAR_DROPBOX = 3;
	private static final int ACTIVITY_MODE_SHORTCUT_EMAIL_EXTERNAL = 4;
	private static final int ACTIVITY_MODE_SHORTCUT_EMAIL_INTERNAL = 5;
	private static final int ACTIVITY_MODE_SHORTCUT_DROPBOX = 6;

	
	
	/**
	 * Every key is filled, with resource or literal defaults, so the Boolean unboxing in
	 * onCreate cannot meet a missing value.
	 */
	private ContentValues defaultEmailValues() {
		ContentValues values = new ContentValues();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		String email = prefs.getString("destinationEmailAddress", getString(StringRes.default_email_address));
		String subject = prefs.getString("defaultSubject", getString(StringRes.default_email_subject));
		String body = prefs.getString("defaultMessage", getString(StringRes.default_email_message));
		boolean tipsenabled = prefs.getBoolean("tipsenabled", true);
		boolean datetimesuffixflag = prefs.getBoolean("datetimesuffix", false);
		String extrasuffix = prefs.getString("extraEmailSuffix", "");
		values.put("address", email);
		values.put("subject", subject);
		values.put("body", body);
		values.put("tipsenabled", tipsenabled);
		values.put("datetimesuffixflag", datetimesuffixflag);
		values.put("extrasuffix", extrasuffix);
		return values;
	}

	/**
	 * Fills the same six keys as defaultEmailValues so onCreate can read either result the same
	 * way. All values come from the shortcut's own settings except tipsenabled, which is still
	 * read from the global preferences.
	 */
	private ContentValues shortcutEmailValues(long shortcutId) {
		ContentValues values = new ContentValues();
		ShortcutPrefs shortcut = new ShortcutPrefs(this);
		String email = shortcut.getEmail(shortcutId);
		String subject = shortcut.getEmailSubject(shortcutId);
		String body = shortcut.getEmailBody(shortcutId);
		boolean datetimesuffixflag = shortcut.isEmailSuffixFlag(shortcutId);
		String extrasuffix = shortcut.getEmailExtraSuffix(shortcutId);
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		boolean tipsenabled = prefs.getBoolean("tipsenabled", true);
		values.put("address", email);
		values.put("subject", subject);
		values.put("body", body);
		values.put("tipsenabled", tipsenabled);
		values.put("datetimesuffixflag", datetimesuffixflag);
		values.put("extrasuffix", extrasuffix);
		return values;
	}

	/**
	 * Only the bare file name is queued, without its directory, paired with the shortcut id. The
	 * regular modes pass 0 as the id.
	 */
	private void linkRecordingToShortcut(File file, long shortcutId) {
		new MemoQueue(getBaseContext()).add(file.getName(), shortcutId);
	}
	
	private void sendEmail(String address, String subject, String body, File file) {
		Uri uri = Uri.fromFile(file);
		Intent intent = new Intent(android.content.Intent.ACTION_SEND);
		intent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { address });
		intent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
		intent.putExtra(android.content.Intent.EXTRA_STREAM, uri);
		intent.putExtra(android.content.Intent.EXTRA_TEXT, body);
		// The wildcard type lets any app that accepts ACTION_SEND be offered, not only mail
		// clients.
		intent.setType("*/*");
		startActivity(intent);
	}
	
	/**
	 * Returns 0 when the intent has no extras or lacks the shortcut key, and 0 is what
	 * getActivityMode treats as "no shortcut".
	 */
	private long getShortcutId() {
		long result = 0;
		final Bundle extras = getIntent().getExtras();
		if (extras != null) {
			result = extras.getLong("com.quavonex.netmemoshortcutid", 0);
		}
		return result;
	}

	/**
	 * Shortcut type 1 is the only one treated as email. Every other stored type falls through to
	 * the Dropbox shortcut mode.
	 */
	private boolean isEmailShortcut(long shortcutId) {
		ShortcutPrefs shortcutPrefs = new ShortcutPrefs(this);
		int shortcutType = shortcutPrefs.getShortcutType(shortcutId);
		return shortcutType == 1;
	}
	
	/**
	 * Example: with no shortcut extra, send_to_dropbox false and useinternalmail true, the result
	 * is ACTIVITY_MODE_REGULAR_EMAIL_INTERNAL (2). Regular modes read send_to_dropbox, while
	 * shortcut modes ignore it and use the shortcut's own type.
	 */
	private int getActivityMode() {
		long shortcutId = getShortcutId();
		
		int result;
		
		if (shortcutId == 0) // If shortcut id is 0, mode is regular
		{
			if (isEmailMode()) {
				if (isInternalMail()) {
					result = ACTIVITY_MODE_REGULAR_EMAIL_INTERNAL;
				}
				else {
					result = ACTIVITY_MODE_REGULAR_EMAIL_EXTERNAL;
				}
			}
			else {
				result = ACTIVITY_MODE_REGULAR_DROPBOX;
			}
		}
		else // Shortcut mode
		{
			// Internal versus external mail is still decided by the global useinternalmail
			// preference, not by the shortcut.
			if (isEmailShortcut(shortcutId)) {
				if (isInternalMail()) {
					result = ACTIVITY_MODE_SHORTCUT_EMAIL_INTERNAL;
				}
				else {
					result = ACTIVITY_MODE_SHORTCUT_EMAIL_EXTERNAL;
				}
			}
			else { // Dropbox shortcut
				result = ACTIVITY_MODE_SHORTCUT_DROPBOX;
			}
		}
		
		return result;
	}
	
	/**
	 * Email is the default: only an explicit true for send_to_dropbox switches regular mode to
	 * Dropbox.
	 */
	private boolean isEmailMode() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        boolean dropboxEnabled = prefs.getBoolean("send_to_dropbox", false);
        		
		return !dropboxEnabled;
	}
	
	private boolean isInternalMail() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		return prefs.getBoolean("useinternalmail", false);
	}
	
	/**
	 * Sends one Flurry event per value, each with a single-entry map, all tagged with the same
	 * event id per group. It relies on the intent and mode fields that onCreate sets before
	 * calling it.
	 */
	private void logUsageStats() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		Map<String, String> usageMap;
		
		boolean useInternal = prefs.getBoolean("useinternalmail", false);
		usageMap = new HashMap<String, String>();
		usageMap.put("Use internal mail", "" + useInternal);
		FlurryAgent.onEvent(getString(StringRes.flurry_event_id_prefs), usageMap);
		
		
		boolean immediateRecord = prefs.getBoolean("immediaterecord", false);
		usageMap = new HashMap<String, String>();
		usageMap.put("Immediate record", "" + immediateRecord);
		FlurryAgent.onEvent(getString(StringRes.flurry_event_id_prefs), usageMap);

		
		boolean datetimeSuffix = prefs.getBoolean("datetimesuffix", false);
		usageMap = new HashMap<String, String>();
		usageMap.put("Date & time suffix", "" + datetimeSuffix);
		FlurryAgent.onEvent(getString(StringRes.flurry_event_id_prefs), usageMap);


		
		// The format preference is stored as a numeric string, so it is parsed here before the
		// switch.
		int soundFormatKey = Integer.parseInt(prefs.getString(getString(StringRes.prefs_key_recording_sound_format), getString(StringRes.default_recording_format)));
		String soundFormatDescription = "";
		
		// Keys other than 6, 5, 1 and 4 leave the description empty, and the event is still sent
		// with "".
		switch (soundFormatKey) {
		case 6:
			soundFormatDescription = "mp3 low";
			break;
		case 5:
			soundFormatDescription = "mp3 hi";
			break;
		case 1:
			soundFormatDescription = "wav low";
			break;
		case 4:
			soundFormatDescription = "wav hi";
			break;
		}
		
		usageMap = new HashMap<String, String>();
		usageMap.put("Soundformat", soundFormatDescription);
		FlurryAgent.onEvent(getString(StringRes.flurry_event_id_prefs), usageMap);
		
		// Missing statistic keys are reported as -1. If the intent carries no extras at all,
		// getExtras() returns null, the catch below absorbs the exception and none of the later
		// statistic events are sent.
		try {
			
			int duration = intent.getExtras().getInt("com.quavonex.netmemostats_duration", -1);
			usageMap = new HashMap<String, String>();
			usageMap.put("Recording duration", Integer.toString(duration));
			FlurryAgent.onEvent(getString(StringRes.flurry_event_id_recording_statistics), usageMap);
			
			int filesize = intent.getExtras().getInt("com.quavonex.netmemostats_filesize", -1);
			usageMap = new HashMap<String, String>();
			usageMap.put("File size", Integer.toString(filesize));
			FlurryAgent.onEvent(getString(StringRes.flurry_event_id_recording_statistics), usageMap);
			
			int datasize = intent.getExtras().getInt("com.quavonex.netmemostats_datasize", -1);
			usageMap = new HashMap<String, String>();
			usageMap.put("Raw wav size", Integer.toString(datasize));
			FlurryAgent.onEvent(getString(StringRes.flurry_event_id_recording_statistics), usageMap);

			int samplerate = intent.getExtras().getInt("com.quavonex.netmemostats_samplerate", -1);
			usageMap = new HashMap<String, String>();
			usageMap.put("Sample rate", Integer.toString(samplerate));
			FlurryAgent.onEvent(getString(StringRes.flurry_event_id_recording_statistics), usageMap);
			
			
		} catch (Exception e) {
		}
		 

		 
		// Stays MODE_UNDEFINED only if mode holds a value outside the six codes, such as its
		// default 0.
		String modeDescription = "MODE_UNDEFINED";
		
		switch (mode) {
		case ACTIVITY_MODE_REGULAR_EMAIL_EXTERNAL:
			modeDescription = "ACTIVITY_MODE_REGULAR_EMAIL_EXTERNAL";
			break;
		case ACTIVITY_MODE_REGULAR_EMAIL_INTERNAL:
			modeDescription = "ACTIVITY_MODE_REGULAR_EMAIL_INTERNAL";
			break;
		case ACTIVITY_MODE_REGULAR_DROPBOX:
			modeDescription = "ACTIVITY_MODE_REGULAR_DROPBOX";
			break;
		case ACTIVITY_MODE_SHORTCUT_EMAIL_EXTERNAL:
			modeDescription = "ACTIVITY_MODE_SHORTCUT_EMAIL_EXTERNAL";
			break;
		case ACTIVITY_MODE_SHORTCUT_EMAIL_INTERNAL:
			modeDescription = "ACTIVITY_MODE_SHORTCUT_EMAIL_INTERNAL";
			break;
		case ACTIVITY_MODE_SHORTCUT_DROPBOX:
			modeDescription = "ACTIVITY_MODE_SHORTCUT_DROPBOX";
			break;
		}
		
		usageMap = new HashMap<String, String>();
		usageMap.put("Mode of operation", modeDescription);
		FlurryAgent.onEvent(getString(StringRes.flurry_event_id_mode_of_operation), usageMap);
	}
	
	
	/**
	 * The toast is shown once the service start has been requested, not after sending completes.
	 */
	private void startSendService() {
		startService(new Intent(this, NetMemoService.class));
		Toast.makeText(getBaseContext(), "Sending message...", Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * Set in onCreate before logUsageStats reads it. Until then it is 0, which matches no mode.
	 */
	private int mode;

	@Override
	public void finish() {
		super.finish();
	}
	

	/**
	 * Holds the launching intent so logUsageStats can read the statistic extras.
	 */
	private Intent intent;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The filename extra is required. Without extras, getExtras() returns null and control
		// goes straight to the error dialog before any mode is chosen.
		try {
			intent = getIntent();
			String filename = intent.getExtras().getString("com.quavonex.netmemofilename");
			Mp3FileWriter writer = new Mp3FileWriter(filename, getString(StringRes.path_to_filestorage));					
			// Conversion runs before the mode is known, so every mode works on the converted file.
			File file = writer.convert();
			mode = getActivityMode();
			switch (mode) {
			// Subject formatting takes the date-time flag and extra suffix, while body formatting
			// takes only the tips flag.
			case ACTIVITY_MODE_REGULAR_EMAIL_EXTERNAL: {
				ContentValues recordingInfo = defaultEmailValues();
				String email = recordingInfo.getAsString("address");
				String subject = recordingInfo.getAsString("subject");
				String body = recordingInfo.getAsString("body");
				boolean tipsEnabled = recordingInfo.getAsBoolean("tipsenabled");
				boolean datetimesuffixflag = recordingInfo.getAsBoolean("datetimesuffixflag");
				String extrasuffix = recordingInfo.getAsString("extrasuffix");
				MessageFormatter formatter = new MessageFormatter(this);
				subject = formatter.format(subject, datetimesuffixflag, extrasuffix);
				body = formatter.format(body, tipsEnabled);
				sendEmail(email, subject, body, file);
			}
			break;
			
			// Internal mail and Dropbox take the same path here: the file is queued with shortcut
			// id 0 and the service is started.
			case ACTIVITY_MODE_REGULAR_EMAIL_INTERNAL:
			case ACTIVITY_MODE_REGULAR_DROPBOX:
				linkRecordingToShortcut(file, 0);
				startSendService();
				break;
	
			// Same steps as the regular external case, except the values come from the shortcut's
			// settings.
			case ACTIVITY_MODE_SHORTCUT_EMAIL_EXTERNAL: {
				ContentValues recordingInfo = shortcutEmailValues(getShortcutId());
				String email = recordingInfo.getAsString("address");
				String subject = recordingInfo.getAsString("subject");
				String body = recordingInfo.getAsString("body");
				boolean tipsEnabled = recordingInfo.getAsBoolean("tipsenabled");
				boolean datetimesuffixflag = recordingInfo.getAsBoolean("datetimesuffixflag");
				String extrasuffix = recordingInfo.getAsString("extrasuffix");
				MessageFormatter formatter = new MessageFormatter(this);
				subject = formatter.format(subject, datetimesuffixflag, extrasuffix);
				body = formatter.format(body, tipsEnabled);
				sendEmail(email, subject, body, file);
			}
			break;
			
			case ACTIVITY_MODE_SHORTCUT_EMAIL_INTERNAL:
			case ACTIVITY_MODE_SHORTCUT_DROPBOX:
				linkRecordingToShortcut(file, getShortcutId());
				startSendService();
				break;
			}
			
			// Statistics are logged only after delivery has been started, so an exception thrown
			// during delivery skips them.
			logUsageStats();
			// Result code 1 marks success to a caller. The error path below sets no result, so the
			// caller gets RESULT_CANCELED.
			setResult(1);
			finish();
		}
		catch (Exception ex) {
			// The dialog text is a fixed lead-in followed by the exception's toString.
			Intent intent = new Intent(getBaseContext(), ActivityErrorDialog.class);
			StringBuilder message = new StringBuilder();
			message.append("Hmm... something went wrong. Here's what Android OS has to say about it:").append("\n");
			message.append(ex.toString());
			intent.putExtra(Intent.EXTRA_TEXT, message.toString());
			startActivity(intent);
			finish();
		}
	}

	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Finishing on pause closes this screen as soon as another activity, such as the mail chooser,
	 * comes to the front.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		finish();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Opens a Flurry session for each start. onStop closes it, so the two calls stay paired across
	 * the activity's visible lifetime.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		FlurryAgent.onStartSession(this, getString(StringRes.flurry_id));
	}

	/**
	 * The session is ended before super.onStop, mirroring onStart, where it begins after
	 * super.onStart.
	 */
	@Override
	protected void onStop() {
		FlurryAgent.onEndSession(this);
		super.onStop();
	}
}
