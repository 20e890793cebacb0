/*
 * Stores per-shortcut settings, keyed by rowId, in the private SharedPreferences file
 * "shortcutprefs": label, icon color, shortcut type, email address, subject, body, suffix options,
 * Dropbox folder and custom recording length. Each key is a fixed prefix ending in an underscore
 * followed by rowId, so the label for rowId 7 is "label_7". Every setter writes one value and
 * commits at once, and each getter reads one value with its own default.
 */
package com.quavonex.netmemocommon.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class ShortcutPrefs {
	private String prefsName;
	private SharedPreferences prefs;
	/**
	 * One editor, made in the constructor, is reused by every setter. Because each setter commits
	 * right away, saving several fields in a row does one synchronous disk write per field.
	 */
	private SharedPreferences.Editor editor;

	public ShortcutPrefs(Context context) {
		prefsName = "shortcutprefs";
		prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
		editor = prefs.edit();
	}
	
	/**
	 * Returns 0 when no color was stored, so a stored 0 and a missing value look the same.
	 */
	public int getIconColor( long rowId) {
		return prefs.getInt( "icon_color_" + rowId, 0);
	}
	
	public void setIconColor( long rowId, int color) {
		editor.putInt( "icon_color_" + rowId, color);
		editor.commit();
	}

	public void setEmail(long rowId, String email) {
		editor.putString("email_" + rowId, email);
		editor.commit();
	}
	
	public void setEmailSuffixFlag(long rowId, boolean append) {
		editor.putBoolean("email_suffixflag_" + rowId, append);
		editor.commit();
	}

	/**
	 * Email, label and Dropbox folder default to null when unset, unlike subject, body and extra
	 * suffix, which default to an empty string, so callers need a null check for the first group
	 * only.
	 */
	public String getEmail(long rowId) {
		return prefs.getString("email_" + rowId, null);
	}

	public void setCustomRecordingLength(long rowId, int seconds) {
		editor.putInt("custreclen_value_" + rowId, seconds);
		editor.commit();
	}

	public void setLabel(long rowId, String label) {
		editor.putString( "label_" + rowId, label);
		editor.commit();
	}

	public void setCustomRecordingEnabled(long rowId, boolean enableCustom) {
		editor.putBoolean("custreclen_enabled_" + rowId, enableCustom);
		editor.commit();
	}

	public String getLabel(long rowId) {
		return prefs.getString("label_" + rowId, null);
	}

	public void setDropboxFolder(long rowId, String dropboxFolder) {
		editor.putString( "dropboxfolder_" + rowId, dropboxFolder);
		editor.commit();
	}
	
	public String getDropboxFolder(long rowId) {
		return prefs.getString("dropboxfolder_" + rowId, null);
	}

	public void setEmailSubject(long rowId, String emailSubject) {
		editor.putString( "email_subject_" + rowId, emailSubject);
		editor.commit();
	}
	
	/**
	 * Shortcut type 1 is written here and 2 by setShortcutTypeDropbox; getShortcutType returns 0 for
	 * a rowId with neither.
	 */
	public void setShortcutTypeEmail(long rowId) {
		editor.putInt("shortcuttype_" + rowId, 1);
		editor.commit();		
	}

	public void setEmailBody(long rowId, String emailBody) {
		editor.putString("email_body_" + rowId, emailBody);
		editor.commit();
	}
	
	public void setShortcutTypeDropbox(long rowId) {
		editor.putInt("shortcuttype_" + rowId, 2);
		editor.commit();		
	}


	public void setEmailExtraSuffix(long rowId, String extraSuffix) {
		editor.putString("email_extrasuffix_" + rowId, extraSuffix);
		editor.commit();
	}
	
	public int getShortcutType( long rowId) {
		return prefs.getInt( "shortcuttype_" + rowId, 0);
	}
	
	public String getEmailSubject( long rowId) {
		return prefs.getString( "email_subject_" + rowId, "");
	}

	public String getEmailBody( long rowId) {
		return prefs.getString( "email_body_" + rowId, "");
	}

	public boolean isEmailSuffixFlag(long rowId) {
		return prefs.getBoolean( "email_suffixflag_" + rowId, false);
	}

	public String getEmailExtraSuffix(long rowId) {
		return prefs.getString("email_extrasuffix_" + rowId, "");
	}

	public boolean isCustomRecordingEnabled(long rowId) {
		return prefs.getBoolean("custreclen_enabled_" + rowId, false);
	}

	public int getCustomRecordingLength(long rowId) {
		// A rowId with no stored length gets 20 seconds, even when isCustomRecordingEnabled
		// returns false for it.
		return prefs.getInt("custreclen_value_" + rowId, 20);
	}

}
