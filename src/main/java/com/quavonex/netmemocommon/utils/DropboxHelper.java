package com.quavonex.netmemocommon.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.dropbox.client2.DropboxAPI;
import com.dropbox.client2.android.AndroidAuthSession;
import com.dropbox.client2.session.AccessTokenPair;
import com.dropbox.client2.session.AppKeyPair;
import com.dropbox.client2.session.Session;
import com.quavonex.netmemocommon.StringRes;

/**
 * Dropbox session built like ActivityDropboxAuthenticator's, from the token pair it stores in
 * "dropbox_prefs", plus the rules for the destination folder text.
 */
public class DropboxHelper {
	/**
	 * APP_FOLDER confines every remote path to the app's folder. That is why an empty destination
	 * means the folder itself.
	 */
	private static final Session.AccessType accessType = Session.AccessType.APP_FOLDER;

	/**
	 * One folder name: anything but a slash and the characters Dropbox refuses.
	 */
	private static final String FOLDER_NAME = "[^/\\\\:?*\"<>|]+";

	private AndroidAuthSession session;

	/**
	 * With a stored pair the session starts out linked; without one it is unlinked.
	 */
	public DropboxHelper(Context context) {
		// The app key pair comes from two resource strings and is built again for each helper.
		AppKeyPair appKeyPair = new AppKeyPair(context.getString(StringRes.dropb_app_k),
				context.getString(StringRes.dropb_app_s));
		SharedPreferences prefs = context.getSharedPreferences("dropbox_prefs", Context.MODE_PRIVATE);
		String key = prefs.getString("ACCESS_KEY", null);
		String secret = prefs.getString("ACCESS_SECRET", null);
		// Both halves must be stored. A key without a secret, or a secret without a key, leaves
		// the session unlinked.
		if (key != null && secret != null) {
			session = new AndroidAuthSession(appKeyPair, accessType, new AccessTokenPair(key, secret));
		} else {
			session = new AndroidAuthSession(appKeyPair, accessType);
		}
	}

	public DropboxAPI<AndroidAuthSession> getApi() {
		// Each call makes a new API object, and all of them share this helper's session.
		return new DropboxAPI<AndroidAuthSession>(session);
	}

	public boolean isLinked() {
		return session.isLinked();
	}

	/**
	 * Empty (or only slashes) means the app folder itself; otherwise "/"-separated names, none
	 * empty and none holding \ : ? * " < > |. Spaces around the text and slashes at its ends are
	 * ignored, as normalizeFolderPath drops them.
	 */
	public static boolean isValidFolderPath(String path) {
		String folder = stripSlashes(path.trim());
		// Empty names never match, so "memos//2024" fails: stripping leaves the two inner slashes
		// side by side.
		return folder.length() == 0 || folder.matches(FOLDER_NAME + "(/" + FOLDER_NAME + ")*");
	}

	/**
	 * Gives "" for the app folder itself, otherwise "/a/b": one leading slash and no trailing one,
	 * so folder + "/" + file name is a remote path.
	 */
	public static String normalizeFolderPath(String path) {
		String folder = stripSlashes(path.trim());
		if (folder.length() == 0) {
			return "";
		}
		return "/" + folder;
	}

	private static String stripSlashes(String path) {
		// Removes every slash at both ends, not just one. For example, "//a/b//" gives "a/b" and
		// the inner slash stays.
		return path.replaceAll("^/+|/+$", "");
	}
}
