// Stand-in for AltBeacon's BeaconManager (org.altbeacon.beacon): no Bluetooth LE scanning; keeps regions and notifiers, which a run or test calls.
package org.altbeacon.beacon;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Monitored regions are kept by unique id (a region started again replaces the earlier
 * one). Regions are entered and beacons seen by calling the registered notifiers, e.g.
 * getMonitoringNotifier().didEnterRegion(region) and
 * getRangingNotifier().didRangeBeaconsInRegion(beacons, region).
 */
public class BeaconManager {

	private static final String TAG = "BeaconManager";

	private static BeaconManager sInstance;
	private static boolean sDebug;

	private final Context mContext;
	private final List<BeaconParser> mParsers = new ArrayList<BeaconParser>();
	private final Map<String, Region> mMonitoredRegions = new LinkedHashMap<String, Region>();

	private MonitorNotifier mMonitorNotifier;
	private RangeNotifier mRangeNotifier;

	private long mForegroundScanPeriod = 1100;
	private long mForegroundBetweenScanPeriod = 0;
	private long mBackgroundScanPeriod = 10000;
	private long mBackgroundBetweenScanPeriod = 300000;
	private Boolean mBackgroundMode = null;

	private BeaconManager(Context context) {
		mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	public static synchronized BeaconManager getInstanceForApplication(Context context) {
		if (sInstance == null) {
			sInstance = new BeaconManager(context);
		}
		return sInstance;
	}

	public static void setDebug(boolean debug) {
		sDebug = debug;
	}

	public List<BeaconParser> getBeaconParsers() {
		return mParsers;
	}

	/** Connects the consumer: onBeaconServiceConnect runs on the main looper, after this call returns. */
	public void bind(final BeaconConsumer consumer) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				consumer.onBeaconServiceConnect();
			}
		});
	}

	public void setForegroundScanPeriod(long p) {
		mForegroundScanPeriod = p;
	}

	public void setForegroundBetweenScanPeriod(long p) {
		mForegroundBetweenScanPeriod = p;
	}

	public void setBackgroundScanPeriod(long p) {
		mBackgroundScanPeriod = p;
	}

	public void setBackgroundBetweenScanPeriod(long p) {
		mBackgroundBetweenScanPeriod = p;
	}

	public void setMonitorNotifier(MonitorNotifier notifier) {
		mMonitorNotifier = notifier;
	}

	public MonitorNotifier getMonitoringNotifier() {
		return mMonitorNotifier;
	}

	public void setRangeNotifier(RangeNotifier notifier) {
		mRangeNotifier = notifier;
	}

	public RangeNotifier getRangingNotifier() {
		return mRangeNotifier;
	}

	public void startMonitoringBeaconsInRegion(Region region) throws RemoteException {
		debug("start monitoring " + region.getUniqueId());
		synchronized (mMonitoredRegions) {
			mMonitoredRegions.put(region.getUniqueId(), region);
		}
	}

	public void stopMonitoringBeaconsInRegion(Region region) throws RemoteException {
		debug("stop monitoring " + region.getUniqueId());
		synchronized (mMonitoredRegions) {
			mMonitoredRegions.remove(region.getUniqueId());
		}
	}

	public void startRangingBeaconsInRegion(Region region) throws RemoteException {
		debug("start ranging " + region.getUniqueId());
	}

	public void stopRangingBeaconsInRegion(Region region) throws RemoteException {
		debug("stop ranging " + region.getUniqueId());
	}

	public Collection<Region> getMonitoredRegions() {
		synchronized (mMonitoredRegions) {
			return new ArrayList<Region>(mMonitoredRegions.values());
		}
	}

	/**
	 * Throws BleNotAvailableException when the device has no Bluetooth LE feature or no adapter,
	 * else tells whether Bluetooth is switched on.
	 */
	public boolean checkAvailability() throws BleNotAvailableException {
		if (!mContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
			throw new BleNotAvailableException("Bluetooth LE not supported by this device");
		}
		BluetoothManager manager = (BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE);
		BluetoothAdapter adapter = (manager != null) ? manager.getAdapter() : null;
		if (adapter == null) {
			throw new BleNotAvailableException("Bluetooth not supported by this device");
		}
		return adapter.isEnabled();
	}

	public boolean isBackgroundModeUninitialized() {
		return mBackgroundMode == null;
	}

	public void setBackgroundMode(boolean backgroundMode) {
		mBackgroundMode = Boolean.valueOf(backgroundMode);
		debug("background mode " + backgroundMode + ", scan " + (backgroundMode
				? mBackgroundScanPeriod + "/" + mBackgroundBetweenScanPeriod
				: mForegroundScanPeriod + "/" + mForegroundBetweenScanPeriod));
	}

	private static void debug(String message) {
		if (sDebug) {
			Log.d(TAG, message);
		}
	}
}
