/*
 * Holds one analytics screen name, taken from a string array's first element.
 */
package hu.fenravo.wugly.net.tagging;

public class Tag
{
	public String googleAnalytics;

	public Tag()
	{

	}

	public Tag(String[] tags)
	{
		// An empty array throws ArrayIndexOutOfBoundsException here.
		this.googleAnalytics = tags[0];
	}

}
