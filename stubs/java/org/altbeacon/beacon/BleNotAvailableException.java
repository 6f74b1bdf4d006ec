// Stand-in for AltBeacon's BleNotAvailableException (org.altbeacon.beacon): the device has no Bluetooth LE.
package org.altbeacon.beacon;

public class BleNotAvailableException extends RuntimeException {
	public BleNotAvailableException(String message) {
		super(message);
	}
}
