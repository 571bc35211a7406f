package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.Map;

/**
 * Stand-in for the Flurry analytics client, which this build cannot reach: it logs each session
 * and event with its parameters and sends nothing.
 */
public final class FlurryAgent {
	public static final String TAG = "FlurryAgent";

	public static void onStartSession(Context context, String apiKey) {
		Log.d(TAG, "session start, key=" + apiKey);
	}

	public static void onEndSession(Context context) {
		Log.d(TAG, "session end");
	}

	public static void onEvent(String eventId) {
		Log.d(TAG, "event " + eventId);
	}

	public static void onEvent(String eventId, Map<?, ?> parameters) {
		Log.d(TAG, "event " + eventId + " " + parameters);
	}
}
