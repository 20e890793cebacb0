// Stand-in: the Android half of the Dropbox v1 SDK (see the class comment).
package com.dropbox.client2.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.dropbox.client2.session.AbstractSession;
import com.dropbox.client2.session.AccessTokenPair;
import com.dropbox.client2.session.AppKeyPair;

/**
 * Stand-in for the Android half of the Dropbox v1 SDK (AndroidAuthSession), which is not served;
 * the Java half (org.syncloud:dropbox-client) is, and this class extends its AbstractSession.
 * Sign-in goes through the stand-in AuthActivity. When the system property
 * "netmemo.dropbox.server" is set (runs and tests set it to "localhost"), the API and content
 * requests go to that host, where the local Dropbox server answers; otherwise to the SDK's own.
 */
public class AndroidAuthSession extends AbstractSession {
	static final String SERVER_PROPERTY = "netmemo.dropbox.server";

	public AndroidAuthSession(AppKeyPair appKeyPair, AccessType type) {
		super(appKeyPair, type);
	}

	public AndroidAuthSession(AppKeyPair appKeyPair, AccessType type, AccessTokenPair accessTokenPair) {
		super(appKeyPair, type, accessTokenPair);
	}

	/**
	 * Starts the sign-in activity for this session's app key; any earlier sign-in result is
	 * dropped first.
	 */
	public void startAuthentication(Context context) {
		AuthActivity.result = null;
		AuthActivity.resultAppKey = null;
		Intent intent = new Intent(context, AuthActivity.class);
		intent.putExtra(AuthActivity.EXTRA_APP_KEY, getAppKeyPair().key);
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	/**
	 * True when the sign-in activity has left a result for this session's app key.
	 */
	public boolean authenticationSuccessful() {
		return AuthActivity.result != null && getAppKeyPair().key.equals(AuthActivity.resultAppKey);
	}

	/**
	 * Takes the sign-in result as this session's access token pair (getAccessTokenPair returns it
	 * from then on) and uses it up.
	 *
	 * @throws IllegalStateException when there is no sign-in result for this session
	 */
	public void finishAuthentication() throws IllegalStateException {
		if (!authenticationSuccessful()) {
			throw new IllegalStateException("No sign-in result for this app key");
		}
		setAccessTokenPair(AuthActivity.result);
		AuthActivity.result = null;
		AuthActivity.resultAppKey = null;
	}

	@Override
	public String getAPIServer() {
		return System.getProperty(SERVER_PROPERTY, super.getAPIServer());
	}

	@Override
	public String getContentServer() {
		return System.getProperty(SERVER_PROPERTY, super.getContentServer());
	}
}
