// Stand-in for AltBeacon's RegionBootstrap (org.altbeacon.beacon.startup): only used as a field type, never constructed.
package org.altbeacon.beacon.startup;

public class RegionBootstrap {
}
