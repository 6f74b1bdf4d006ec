// Stand-in for Google Analytics' Tracker (com.google.android.gms.analytics): logs each hit under tag "GAv4", no network.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.LinkedHashMap;
import java.util.Map;

public class Tracker {

	public static final String LOG_TAG = "GAv4";

	private final String mTrackingId;
	private String mScreenName;

	Tracker(String trackingId) {
		mTrackingId = trackingId;
	}

	public void setScreenName(String screenName) {
		mScreenName = screenName;
	}

	/** Logs one line: "hit tid=<tracking id> &t=... &cd=... ..." (&cd is the screen name set on the tracker). */
	public void send(Map<String, String> params) {
		Map<String, String> hit = new LinkedHashMap<String, String>(params);
		if (mScreenName != null && !hit.containsKey("&cd")) {
			hit.put("&cd", mScreenName);
		}
		StringBuilder line = new StringBuilder("hit tid=").append(mTrackingId);
		for (Map.Entry<String, String> e : hit.entrySet()) {
			line.append(' ').append(e.getKey()).append('=').append(e.getValue());
		}
		Log.i(LOG_TAG, line.toString());
	}
}
