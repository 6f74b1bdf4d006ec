// Stand-in for AltBeacon's BeaconConsumer (org.altbeacon.beacon): told when BeaconManager.bind has connected it.
package org.altbeacon.beacon;

public interface BeaconConsumer {
	void onBeaconServiceConnect();
}
