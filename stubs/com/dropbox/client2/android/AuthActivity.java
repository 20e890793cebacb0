// Stand-in: the Dropbox SDK's sign-in activity; sign-in is not rebuilt.
package com.dropbox.client2.android;

import java.security.SecureRandom;

import android.app.Activity;
import android.os.Bundle;

import com.dropbox.client2.session.AccessTokenPair;

/**
 * Stand-in for the sign-in activity of the Dropbox SDK's Android half, which is not served
 * (sign-in is not rebuilt). It signs nobody in: it makes a fresh random access token pair for the
 * app key it was started with, leaves it for AndroidAuthSession.finishAuthentication and finishes.
 * The local Dropbox server (stubs/localdropbox) takes any token.
 */
public class AuthActivity extends Activity {
	/** Intent extra naming the app key that the sign-in is for. */
	static final String EXTRA_APP_KEY = "com.dropbox.client2.android.AuthActivity.APP_KEY";

	/**
	 * The last sign-in result and the app key it was made for, handed over to the session
	 * through these static fields; null while there is none.
	 */
	static AccessTokenPair result;
	static String resultAppKey;

	private static final SecureRandom random = new SecureRandom();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		resultAppKey = getIntent().getStringExtra(EXTRA_APP_KEY);
		result = new AccessTokenPair(randomToken(), randomToken());
		finish();
	}

	private static String randomToken() {
		byte[] bytes = new byte[16];
		random.nextBytes(bytes);
		StringBuilder token = new StringBuilder();
		for (byte b : bytes) {
			token.append(String.format("%02x", b & 0xff));
		}
		return token.toString();
	}
}
