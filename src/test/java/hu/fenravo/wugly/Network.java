/*
 * Gives both Wi-Fi and mobile a DISCONNECTED NetworkInfo on the shadow ConnectivityManager, and
 * this lasts for the rest of the test that calls offline.
 */
package hu.fenravo.wugly;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/** Takes the device off Wi-Fi and mobile data, as Utils.isOnline sees them. */
final class Network {

	/**
	 * Only holds a static helper and is never instantiated.
	 */
	private Network() {
	}

	static void offline() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		for (int type : new int[] { ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE }) {
			// The arguments are detailed state, type, subtype 0, available true and state
			// DISCONNECTED. The network is marked available but not connected.
			shadowOf(cm).setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
					type, 0, true, NetworkInfo.State.DISCONNECTED));
		}
	}
}
