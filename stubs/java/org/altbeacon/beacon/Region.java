// Stand-in for AltBeacon's Region (org.altbeacon.beacon): a unique id and up to three identifiers (null = any).
package org.altbeacon.beacon;

public class Region {

	private final String mUniqueId;
	private final Identifier mId1;
	private final Identifier mId2;
	private final Identifier mId3;

	public Region(String uniqueId, Identifier id1, Identifier id2, Identifier id3) {
		mUniqueId = uniqueId;
		mId1 = id1;
		mId2 = id2;
		mId3 = id3;
	}

	public String getUniqueId() {
		return mUniqueId;
	}

	@Override
	public String toString() {
		return "id1: " + mId1 + " id2: " + mId2 + " id3: " + mId3;
	}
}
