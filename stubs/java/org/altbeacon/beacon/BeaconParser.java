// Stand-in for AltBeacon's BeaconParser (org.altbeacon.beacon): keeps the layout; nothing is parsed as no radio packets arrive.
package org.altbeacon.beacon;

public class BeaconParser {

	private String mLayout;

	public BeaconParser setBeaconLayout(String layout) {
		mLayout = layout;
		return this;
	}
}
