/*
 * Static entry points that pass page visits and events on to the Google Analytics sender.
 */
package hu.fenravo.wugly.net.tagging;

import hu.fenravo.wugly.net.tagging.google.analytics.GoogleAnalytics;

public class TagManager
{
	
	public static void tagPageVisit(Tag tag)
	{
		GoogleAnalytics.send(tag.googleAnalytics);
	}
	
	public static void tagEvent(String category, String action, String label, long value)
	{
		GoogleAnalytics.send(category, action, label, value);
	}

}
