// Stand-in: the Flurry analytics agent; the analytics service is not rebuilt.
package com.flurry.android;

import java.util.Map;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the Flurry analytics agent (the analytics service is not rebuilt). It sends
 * nothing anywhere; each call is only written to the Android log under the tag "FlurryAgent".
 */
public final class FlurryAgent {
	private static final String TAG = "FlurryAgent";

	private FlurryAgent() {
	}

	public static void onStartSession(Context context, String apiKey) {
		Log.d(TAG, "onStartSession " + context.getClass().getName() + " " + apiKey);
	}

	public static void onEndSession(Context context) {
		Log.d(TAG, "onEndSession " + context.getClass().getName());
	}

	public static void onEvent(String eventId) {
		Log.d(TAG, "onEvent " + eventId);
	}

	public static void onEvent(String eventId, Map<String, String> parameters) {
		Log.d(TAG, "onEvent " + eventId + " " + parameters);
	}
}
