/*
 * Stand-in for Google Analytics v1's tracker (an analytics service that can't be reached here).
 * It logs what was tracked when dispatched, then forgets it.
 */
package com.google.android.apps.analytics;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class GoogleAnalyticsTracker {

	private static final GoogleAnalyticsTracker INSTANCE = new GoogleAnalyticsTracker();

	private final List<String> pending = new ArrayList<String>();

	public static GoogleAnalyticsTracker getInstance() {
		return INSTANCE;
	}

	public synchronized void trackPageView(String page) {
		pending.add("page " + page);
	}

	public synchronized void trackEvent(String category, String action, String label, int value) {
		pending.add("event " + category + "/" + action + "/" + label + "=" + value);
	}

	public synchronized boolean dispatch() {
		for (String hit : pending) {
			Log.i("GoogleAnalyticsTracker", hit);
		}
		pending.clear();
		return true;
	}

	public synchronized void stopSession() {
		pending.clear();
	}
}
