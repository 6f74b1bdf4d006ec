/*
 * Holds two flags that ZBarActivity saves in its instance-state bundle: previewing, which keeps
 * the autofocus loop running, and barcodeScanned, which is set once a code is read.
 */
package hu.fenravo.wugly.ui.activity;

import java.io.Serializable;

public class ZBarActivityState implements Serializable {

	private static final long serialVersionUID = -8231499900603404925L;

	public boolean barcodeScanned = false;

	public boolean previewing = false;

}
