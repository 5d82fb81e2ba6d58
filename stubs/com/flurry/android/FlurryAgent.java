// Stand-in for the Flurry analytics library (not the real library): nothing is sent, the
// sessions are counted and the events are kept here for tests to read.
package com.flurry.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class FlurryAgent {

	/** Names of the logged events, in order; EVENT_PARAMS holds the parameters of each at the same index. */
	public static final List<String> EVENTS = new ArrayList<String>();
	public static final List<Map<String, String>> EVENT_PARAMS = new ArrayList<Map<String, String>>();

	/** Sessions started and not yet ended. */
	public static int openSessions = 0;

	public static void onStartSession(Context context, String apiKey) {
		openSessions++;
	}

	public static void onEndSession(Context context) {
		openSessions--;
	}

	public static void onEvent(String eventId, Map<String, String> parameters) {
		EVENTS.add(eventId);
		EVENT_PARAMS.add(parameters);
	}
}
