// Stand-in for AltBeacon's RangedBeacon (org.altbeacon.beacon.service): keeps the sample expiry; built Beacons carry their own rssi, nothing is averaged.
package org.altbeacon.beacon.service;

public class RangedBeacon {

	private static long sSampleExpirationMilliseconds = 20000;

	public static void setSampleExpirationMilliseconds(long milliseconds) {
		sSampleExpirationMilliseconds = milliseconds;
	}
}
