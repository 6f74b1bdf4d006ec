// Stand-in for AltBeacon's BackgroundPowerSaver (org.altbeacon.beacon.powersave): no scanning here, so nothing to slow down.
package org.altbeacon.beacon.powersave;

import android.content.Context;

public class BackgroundPowerSaver {
	public BackgroundPowerSaver(Context context) {
	}
}
