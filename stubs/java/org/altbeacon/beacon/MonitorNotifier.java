// Stand-in for AltBeacon's MonitorNotifier (org.altbeacon.beacon): region enter / exit callbacks; a run or test calls them.
package org.altbeacon.beacon;

public interface MonitorNotifier {
	int INSIDE = 1;
	int OUTSIDE = 0;

	void didEnterRegion(Region region);

	void didExitRegion(Region region);

	void didDetermineStateForRegion(int state, Region region);
}
