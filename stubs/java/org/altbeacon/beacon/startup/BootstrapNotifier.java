// Stand-in for AltBeacon's BootstrapNotifier (org.altbeacon.beacon.startup): a MonitorNotifier for RegionBootstrap.
package org.altbeacon.beacon.startup;

import org.altbeacon.beacon.MonitorNotifier;

public interface BootstrapNotifier extends MonitorNotifier {
}
