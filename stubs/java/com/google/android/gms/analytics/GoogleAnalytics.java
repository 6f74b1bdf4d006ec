// Stand-in for Google Analytics (com.google.android.gms.analytics): entry point; its trackers log each hit, no network.
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {

	private static GoogleAnalytics sInstance;

	private final Logger mLogger = new Logger();

	private GoogleAnalytics() {
	}

	public static synchronized GoogleAnalytics getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new GoogleAnalytics();
		}
		return sInstance;
	}

	public Logger getLogger() {
		return mLogger;
	}

	/** Nothing is ever dispatched by this stand-in, so a dry run changes nothing: hits are still logged. */
	public void setDryRun(boolean dryRun) {
	}

	public Tracker newTracker(String trackingId) {
		return new Tracker(trackingId);
	}
}
