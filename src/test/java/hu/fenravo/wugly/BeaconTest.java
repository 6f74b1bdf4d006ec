/*
 * Robolectric tests that drive the SDK started by StaticContextApplication against a stub portal
 * server: they wait for the stored regions, beacons and triggers, feed region and ranging events
 * straight into the beacon manager's notifiers, and check what the portal recorded, the
 * notifications shown, local broadcasts, opened screens and capability messages. Helpers build
 * each step: cached names the SDK's cache files, listen collects event broadcasts, range fakes one
 * sighting of the portal's beacon, and open replays a notification's content intent. Tests share
 * the portal, so they look at its latest records rather than counts.
 */
package hu.fenravo.wugly;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.webkit.WebView;

import com.google.gson.JsonObject;
import com.valtatec.sdk.ApiClient;
import com.valtatec.sdk.Cos;
import com.valtatec.sdk.ValtatecManager;
import com.valtatec.sdk.ValtatecManager.VerifiedCapability;
import com.valtatec.sdk.valtatecNotification;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.Region;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowLog;

import nl.fenravo.wugly.R;
import stubserver.PortalServer;

@RunWith(RobolectricTestRunner.class)
public class BeaconTest {

	/** The portal is up before each app start, so the start's refresh reaches it. */
	@BeforeClass
	public static void portalUp() throws Exception {
		Stubs.up();
	}

	private static PortalServer portal() throws Exception {
		return Stubs.up().portal;
	}

	private static File cached(String key) {
		// The SDK keeps each list in the cache directory as inb_<key>.json, for example
		// inb_triggers.json.
		return new File(ValtatecManager.getAppContext().getCacheDir(), "inb_" + key + ".json");
	}

	/** Idles until the start's bind has connected and the triggers are stored. */
	private static BeaconManager ready() throws Exception {
		Stubs.idleUntil(() -> cached("triggers").exists());
		return ValtatecManager.getBeaconManager();
	}

	private static List<String> listen(String... events) {
		final List<String> got = new ArrayList<String>();
		IntentFilter filter = new IntentFilter();
		for (String event : events) {
			// Each name becomes a full SDK event action; the receiver strips the prefix again, so
			// the list holds short names in arrival order.
			filter.addAction("com.valtatec.sdk.event." + event);
		}
		// LocalBroadcastManager delivers on the main looper, so callers idle it before checking
		// the list.
		LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				got.add(intent.getAction().substring("com.valtatec.sdk.event.".length()));
			}
		}, filter);
		return got;
	}

	private static JsonObject action(String tid, String event) {
		JsonObject action = new JsonObject();
		// Built in the shape the portal records, so contains compares it by its fields.
		action.addProperty("tid", tid);
		action.addProperty("event", event);
		return action;
	}

	/** Ranges the portal's beacon at rssi (txPower -59: -59 is 1 m, near; -75 is 6 m, far). */
	private static void range(BeaconManager beacons, int rssi) {
		Beacon beacon = new Beacon.Builder().setId1("f7826da6-4fa2-4e98-8024-bc5b71e0893e").setId2("100").setId3("1")
				.setRssi(rssi).setTxPower(-59).build();
		// The ranging notifier is called directly with the one beacon; the region argument is
		// null.
		beacons.getRangingNotifier().didRangeBeaconsInRegion(Collections.singletonList(beacon), null);
	}

	private static NotificationManager notifications() {
		return (NotificationManager) ValtatecManager.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/** Opens the trigger's notification the way the system does: its content intent. */
	private static Activity open(int tid) {
		Notification notification = shadowOf(notifications()).getNotification(tid);
		Intent intent = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(valtatecNotification.class.getName(), intent.getComponent().getClassName());
		// setup takes the screen through create, start and resume.
		return Robolectric.buildActivity(valtatecNotification.class, intent).setup().get();
	}

	private static WebView page(Activity screen) {
		return screen.findViewById(R.id.webView);
	}

	@Test
	public void theStartStoresRegionsBeaconsAndTriggersFromThePortalAndAWrongSecretIsRefused() throws Exception {
		for (String key : new String[] { "regions", "beacons", "triggers" }) {
			// Removed first so the wait below holds only once the files are written again.
			cached(key).delete();
		}
		List<String> updates = listen("locationsupdate", "beaconsupdate");
		Stubs.idleUntil(() -> updates.contains("beaconsupdate") && cached("triggers").exists());
		// Locations must arrive before the last beacon update: indexOf finds the first
		// locationsupdate and lastIndexOf the final beaconsupdate.
		assertTrue(updates.indexOf("locationsupdate") < updates.lastIndexOf("beaconsupdate"));
		assertEquals("1001", Cos.readJsonArray("regions").getJSONObject(0).getString("rid"));
		assertEquals("Kassa", Cos.readJsonArray("beacons").getJSONObject(0).getString("name"));
		assertEquals(5, Cos.readJsonArray("triggers").length());
		assertEquals("1001", ValtatecManager.getBeaconManager().getMonitoredRegions().iterator().next().getUniqueId());
		assertTrue(portal().devices.containsKey(Cos.getDeviceUUID()));

		StaticContextApplication app = (StaticContextApplication) RuntimeEnvironment.getApplication();
		// Same client id but a wrong secret; the refresh must end with the SDK logging a 403 from
		// the API.
		app.valtaTecSetClientAndSecret(app.getString(R.string.valtatec_client_id), "AAAAAAAAAAAAAAAAAAAAAAAAAAA");
		app.valtaTecRefresh();
		Stubs.idleUntil(() -> ShadowLog.getLogsForTag("ValtatecManager").stream()
				.anyMatch(log -> log.msg.equals("Error calling valtaTec API: 403")));
	}

	@Test
	public void enteringARegionPostsTheEventAndNotifiesItsTriggerAndLeavingItSendsTheAppAction() throws Exception {
		BeaconManager beacons = ready();
		Region region = beacons.getMonitoredRegions().iterator().next();
		List<String> ui = listen("enterregion", "appaction", "exitregion");

		beacons.getMonitoringNotifier().didEnterRegion(region);
		// The portal's newest event is the one just posted; io is i on entry and o on exit.
		JsonObject event = portal().events.get(portal().events.size() - 1);
		assertEquals("1001", event.get("rid").getAsString());
		assertEquals("i", event.get("io").getAsString());
		assertTrue(portal().actions.contains(action("501", "trigger")));
		assertEquals("Welkom", shadowOf(notifications()).getNotification(501).extras.getString(Notification.EXTRA_TITLE));

		beacons.getMonitoringNotifier().didExitRegion(region);
		assertEquals("o", portal().events.get(portal().events.size() - 1).get("io").getAsString());
		// Local broadcasts reach the receiver only once the main looper runs, so the order is
		// checked after idling.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList("enterregion", "appaction", "exitregion"), ui);
	}

	@Test
	public void aBeaconComingNearFiresItsTriggerOnceWithinTheBlocktime() throws Exception {
		BeaconManager beacons = ready();
		// At -59 the beacon is near, so one trigger notification appears.
		range(beacons, -59);
		assertEquals(1, shadowOf(notifications()).size());
		notifications().cancelAll();

		// Going far and near again within the blocktime must not fire the trigger a second time.
		range(beacons, -75);
		range(beacons, -59);
		assertEquals(0, shadowOf(notifications()).size());
	}

	@Test
	public void openingATriggerNotificationShowsItsPageAndPostsThePageEventOrBroadcastsAnAppEvent() throws Exception {
		BeaconManager beacons = ready();
		beacons.getMonitoringNotifier().didEnterRegion(beacons.getMonitoredRegions().iterator().next());
		// Entering the region shows trigger 501's notification; opening it loads its page with the
		// device and trigger ids in the query.
		Activity screen = open(501);
		assertEquals("Welkom", screen.getActionBar().getTitle());
		String url = shadowOf(page(screen)).getLastLoadedUrl();
		assertTrue(url, url.startsWith("https://winkel.example/welkom?") && url.contains("device=" + Cos.getDeviceUUID())
				&& url.contains("tid=501"));
		// Opening the page is reported to the portal as a page action for the trigger.
		Stubs.idleUntil(() -> portal().actions.contains(action("501", "page")));

		range(beacons, -59);
		// Trigger 502 fires when near and shows inline HTML rather than a URL.
		assertEquals("<h1>Aanbieding</h1>", shadowOf(page(open(502))).getLastLoadData().data);

		// An appevent page is broadcast to the app instead, and the screen closes. Trigger 505 of
		// type none comes first and shows nothing, so 504 fires.
		range(beacons, -40);
		// Listening starts before the screen is built, since building it is what broadcasts the
		// app event.
		List<String> appEvents = listen("appevent");
		Intent opened = shadowOf(shadowOf(notifications()).getNotification(504).contentIntent).getSavedIntent();
		// The screen finishes at once instead of showing a page.
		assertTrue(Robolectric.buildActivity(valtatecNotification.class, opened).setup().get().isFinishing());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Collections.singletonList("appevent"), appEvents);
	}

	@Test
	public void verifyCapabilitiesTellsBluetoothOffAndNoBluetoothLeAndShowsIt() throws Exception {
		ValtatecManager sdk = ValtatecManager.getSharedInstance();
		// The device claims Bluetooth LE but the adapter is off, so the check reports Bluetooth
		// disabled.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
		assertEquals(VerifiedCapability.CAP_BLUETOOTH_DISABLED, sdk.verifyCapabilities());

		// Once Bluetooth is unsupported, the LE result wins and the dialog shown names it.
		ShadowBluetoothAdapter.setIsBluetoothSupported(false);
		assertEquals(VerifiedCapability.CAP_BLUETOOTH_LE_NOT_AVAILABLE, sdk.verifyCapabilities());
		sdk.verifyCapabilitiesAndShowMessage(Robolectric.buildActivity(Activity.class).setup().get());
		assertEquals("Bluetooth LE not available", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
	}

	@Test
	public void aBetaUserSwitchesToBetaAndDetachingClearsTheUser() throws Exception {
		StaticContextApplication app = (StaticContextApplication) RuntimeEnvironment.getApplication();
		HashMap<String, String> user = new HashMap<String, String>();
		// A name starting with betauser- switches the SDK off production; the non-ASCII letter
		// checks that the name reaches the portal intact.
		user.put("name", "betauser-\u0141ucja");
		app.valtaTecAttachUser(user);
		assertFalse(ApiClient.bProduction);
		app.valtaTecRefresh();
		// Waits until the portal's device record holds the name as JSON.
		Stubs.idleUntil(() -> String.valueOf(portal().devices.get(Cos.getDeviceUUID())).contains("\"name\":\"betauser-\u0141ucja\""));

		user.put("name", "anna");
		// Any other name switches back to production and is stored in the device info.
		app.valtaTecAttachUser(user);
		assertTrue(ApiClient.bProduction);
		assertEquals("anna", Cos.getDeviceInfo().getJSONObject("user").getString("name"));
		app.valtaTecDetachUser();
		assertNull(ValtatecManager.getCurUser());
	}
}
