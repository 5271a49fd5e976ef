/*
 * Plain shared state: the static instance, the counter and the last activity class are public
 * fields that callers set, and refresh only writes one value to MyApplication's tracker.
 */
package com.branotro.util;

import com.branotro.main.MyApplication;

/**
 * Counts the activities created app-wide (BaseFragmentActivity) and remembers the last one; one
 * instance, shared through instance and MyApplication.sessionManager.
 */
public class GoogleAnalyticsSessionManager {

	public static GoogleAnalyticsSessionManager instance;

	public int sessionCount;
	public Class lastActivity;

	/** Starts a new analytics session, as after a sign-in. */
	public void refresh() {
		MyApplication.instance.getTracker().set("&sc", "start");
	}
}
