/*
 * Thin front for TrackerManager that always reports to TRACKER_1. Screen views are dropped when
 * the name is null or empty, while events are always forwarded.
 */
package hu.fenravo.wugly.net.tagging.google.analytics;

import android.text.TextUtils;

public class GoogleAnalytics
{

	public static void send(String category)
	{
		if (!TextUtils.isEmpty(category))
		{
			TrackerManager manager = TrackerManager.getInstance();
			manager.send(TrackerManager.TRACKER_TYPE.TRACKER_1, category);
		}
	}
	
	public static void send(String category, String action, String label, long value)
	{
	    TrackerManager manager = TrackerManager.getInstance();
		manager.send(TrackerManager.TRACKER_TYPE.TRACKER_1, category, action, label, value);
	}
}
