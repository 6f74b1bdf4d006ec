// Stand-in for AltBeacon's RangeNotifier (org.altbeacon.beacon): ranging callback; a run or test calls it with built Beacons.
package org.altbeacon.beacon;

import java.util.Collection;

public interface RangeNotifier {
	void didRangeBeaconsInRegion(Collection<Beacon> beacons, Region region);
}
