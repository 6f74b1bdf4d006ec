/*
 * Shared Tag constants, each built from a string-array resource whose first item becomes the
 * screen name. All fields are created together when Tags is first used, and each one reads its
 * array through StaticContextApplication at that moment. An empty array makes the Tag constructor
 * throw, which fails initialisation of the whole class, so no constant is usable.
 */
package hu.fenravo.wugly.net.tagging;

import hu.fenravo.wugly.StaticContextApplication;

import nl.fenravo.wugly.R;

public class Tags
{
	public static final Tag SCANNER = new Tag(StaticContextApplication.getStaticArray(R.array.SCANNER));
	
	public static final Tag SCANNER_NOT_FOUND = new Tag(StaticContextApplication.getStaticArray(R.array.SCANNER_NOT_FOUND));
	
	public static final Tag RECENTLY_SCANNED_LIST = new Tag(StaticContextApplication.getStaticArray(R.array.RECENTLY_SCANNED_LIST));
	
	public static final Tag SCAN_RESULT = new Tag(StaticContextApplication.getStaticArray(R.array.SCAN_RESULT));
	
	public static final Tag RECENTLY_SCANNED = new Tag(StaticContextApplication.getStaticArray(R.array.RECENTLY_SCANNED));
	
	public static final Tag TUTORIAL = new Tag(StaticContextApplication.getStaticArray(R.array.TUTORIAL));
	
	public static final Tag NONET = new Tag(StaticContextApplication.getStaticArray(R.array.NONET));
	
	public static final Tag HELP = new Tag(StaticContextApplication.getStaticArray(R.array.HELP));
	
	public static final Tag OVERLAY = new Tag(StaticContextApplication.getStaticArray(R.array.OVERLAY));
	
	public static final Tag FULLSCREEN = new Tag(StaticContextApplication.getStaticArray(R.array.FULLSCREEN));

}
