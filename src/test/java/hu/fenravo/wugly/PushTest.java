/*
 * Tests push setup and delivery through the SPNS library. The app's onCreate configures the
 * notification builder and preferences and asks for GCM registration by starting a service. The
 * tests hand that intent and any message intents to SPNSIntentService themselves. They then wait
 * with Stubs.idleUntil until the stub push server, the notification manager or the broadcast list
 * shows the effect. The JVM keeps static singletons across tests while each test gets a fresh
 * Application, so startAsANewProcess clears those statics before it runs onCreate again.
 */
package hu.fenravo.wugly;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import hu.bririlio.spns.android.gcm.BasicPushNotificationBuilder;
import hu.bririlio.spns.android.gcm.PushPreferences;
import hu.bririlio.spns.android.gcm.SPNS;
import hu.bririlio.spns.android.gcm.SPNSIntentService;
import hu.bririlio.spns.android.gcm.SPNSTagsEditConnection;
import hu.bririlio.spns.android.gcm.SPNSTagsRetrieverConnection;
import hu.fenravo.wugly.net.spns.ServerResponseReceiver;
import hu.fenravo.wugly.net.spns.SpnsManager;
import hu.fenravo.wugly.sharedpref.ApplicationPreferences;
import hu.fenravo.wugly.ui.activity.BrowserActivity;
import hu.fenravo.wugly.ui.activity.TutorialActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import nl.fenravo.wugly.R;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

	private Application mApp;
	private PushPreferences mPrefs;

	@Before
	public void startAsANewProcess() throws Exception {
		Stubs.up();
		// Each test starts logged out.
		ApplicationPreferences.getInstance().userLoggedIn(false);
		// Statics outlive a test's Application in this JVM: clear them and start the app again.
		ReflectionHelpers.setStaticField(SPNS.class, "instance", null);
		ReflectionHelpers.setStaticField(SpnsManager.class, "inited", false);
		ReflectionHelpers.setStaticField(ServerResponseReceiver.class, "ONLY_TAG_UPDATE", false);
		ReflectionHelpers.setStaticField(StaticContextApplication.class, "sCurrentActivity", null);
		mApp = RuntimeEnvironment.getApplication();
		// Clears the started services so that getNextStartedService in register returns the
		// request made by this onCreate, not an older one.
		shadowOf(mApp).clearStartedServices();
		// Runs the app start again, now that the statics are cleared.
		mApp.onCreate();
		mPrefs = SPNS.shared().getPreferences();
	}

	/** Hands an intent of the GCM service to the app's GCM service, as Android would start it. */
	private static void gcm(Intent intent) {
		// startCommand(0, 1) means no flags and start id 1, as for a first start.
		Robolectric.buildService(SPNSIntentService.class, intent).create().startCommand(0, 1);
	}

	/** Runs the registration the start asked GCM for; returns the token once the server has it. */
	private String register() throws Exception {
		// The intent that the start asked for is expected to carry registration_id. The token is
		// read first so the wait can look it up, then the same intent is passed to the service as
		// GCM's answer.
		Intent registration = shadowOf(mApp).getNextStartedService();
		final String token = registration.getStringExtra("registration_id");
		gcm(registration);
		Stubs.idleUntil(() -> Stubs.up().push.devices.containsKey(token));
		return token;
	}

	private Notification notify(String alert, String url) throws Exception {
		final NotificationManager nm = (NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE);
		// Cancelling first means the notification at index 0 afterwards belongs to this message.
		nm.cancelAll();
		// The alert and url extras are URL-encoded, and the tests expect them decoded, e.g.
		// "Nieuwe%20actie%21" becomes "Nieuwe actie!".
		gcm(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("alert", alert).putExtra("url", url));
		Stubs.idleUntil(() -> shadowOf(nm).size() > 0);
		return shadowOf(nm).getAllNotifications().get(0);
	}

	private Set<String> retrieveTags() throws Exception {
		final List<Set<String>> results = new ArrayList<Set<String>>();
		// The listener adds its result, even null, to the list. The wait checks for a non-empty
		// list, not a non-null value, so a null answer can still be returned.
		SPNS.shared().executeConnection(new SPNSTagsRetrieverConnection(mApp, results::add));
		Stubs.idleUntil(() -> !results.isEmpty());
		return results.get(0);
	}

	@Test
	public void theStartSetsUpNotificationsAndRegistersTheDeviceWithItsTagsAndDisablingDeletesIt() throws Exception {
		// The default builder carries the app name, and sound, vibration and lights all start
		// enabled.
		BasicPushNotificationBuilder builder = (BasicPushNotificationBuilder) mPrefs.getParcelable(SPNS.NOTIFICATION_BUILDER_KEY);
		assertEquals(mApp.getString(R.string.app_name), builder.appName);
		assertTrue(mPrefs.isSoundEnabled() && mPrefs.isVibrateEnabled() && mPrefs.isLightsEnabled());

		// Clears the log so the first ServerResponseReceiver entry comes from this registration.
		ShadowLog.clear();
		// Tags set before registering are expected to go with the registration, so the server
		// stores {"tags":["nieuws"]}.
		mPrefs.setTags(Collections.singleton("nieuws"));
		String token = register();
		assertEquals("{\"tags\":[\"nieuws\"]}", Stubs.up().push.devices.get(token).toString());
		Stubs.idleUntil(() -> !ShadowLog.getLogsForTag("ServerResponseReceiver").isEmpty());
		assertEquals("Action: " + SPNS.ACTION_REGISTRATION_FINISHED, ShadowLog.getLogsForTag("ServerResponseReceiver").get(0).msg);

		// Disabling is expected to start another service request. Passing it to the service
		// removes the token from the stub server.
		SpnsManager.disablePush();
		assertFalse(SpnsManager.isPushEnabled());
		gcm(shadowOf(mApp).getNextStartedService());
		Stubs.idleUntil(() -> !Stubs.up().push.devices.containsKey(token));
	}

	@Test
	public void aMessageIsANotificationWhoseOpeningShowsItsUrlFullscreenFromTheScreenInFrontOrTheTutorial() throws Exception {
		// A resumed BrowserActivity is the screen in front, and opening the notification is
		// expected to start the browser from it.
		ActivityController<BrowserActivity> screen = Robolectric.buildActivity(BrowserActivity.class).setup();
		Notification note = notify("Nieuwe%20actie%21", "http%3A%2F%2Fvoorbeeld.example%2Factie%3Fa%3D1");
		assertEquals("Nieuwe actie!", note.extras.getString(Notification.EXTRA_TEXT));
		assertEquals(mApp.getString(R.string.app_name), note.extras.getString(Notification.EXTRA_TITLE));
		// The three defaults are combined bitwise, so all of them must be set.
		assertEquals(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS, note.defaults);
		// The app also broadcasts ACTION_PUSHRECEIVED, limited to its own package, with the
		// decoded url.
		Stubs.idleUntil(() -> shadowOf(mApp).getBroadcastIntents().stream().anyMatch(i -> SPNS.ACTION_PUSHRECEIVED.equals(i.getAction())
				&& "http://voorbeeld.example/actie?a=1".equals(i.getStringExtra("url")) && mApp.getPackageName().equals(i.getPackage())));

		note.contentIntent.send();
		// Sending the PendingIntent is delivered on the main looper, which is idled before the
		// started activity is read.
		shadowOf(Looper.getMainLooper()).idle();
		Intent opened = shadowOf(screen.get()).getNextStartedActivity();
		assertEquals(BrowserActivity.MODE_FULLSCREEN, opened.getStringExtra(BrowserActivity.INTENT_MODE));
		// Only create is run, and that is expected to be enough for the WebView to load the
		// decoded URL.
		BrowserActivity browser = Robolectric.buildActivity(BrowserActivity.class, opened).create().get();
		assertEquals("http://voorbeeld.example/actie?a=1", shadowOf(BrowserTest.webView(browser)).getLastLoadedUrl());

		// With no screen in front, the tutorial is launched and opens it after the splash.
		screen.pause();
		// With the screen paused, the next started activity is read from the application, not from
		// the paused screen.
		notify("Video", "http%3A%2F%2Fvoorbeeld.example%2Fvideo").contentIntent.send();
		shadowOf(Looper.getMainLooper()).idle();
		TutorialActivity tutorial = Robolectric.buildActivity(TutorialActivity.class, shadowOf(mApp).getNextStartedActivity()).setup().get();
		// Advancing the main looper by 2000 ms lets the splash delay pass. The tutorial then
		// starts the fullscreen browser and finishes.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
		opened = shadowOf(tutorial).getNextStartedActivity();
		assertEquals(BrowserActivity.MODE_FULLSCREEN, opened.getStringExtra(BrowserActivity.INTENT_MODE));
		assertEquals("http://voorbeeld.example/video", opened.getStringExtra(BrowserActivity.INTENT_URL));
		assertTrue(tutorial.isFinishing());
	}

	@Test
	public void tagChangesAndRetrievalReachTheServerAndTheListenerWhichGetsNullForAnUnknownDevice() throws Exception {
		String token = register();
		// PUT adds a tag and DELETE removes one. Each edit waits on mPrefs before the next, so the
		// server sees them in order: sport, then weer, then sport removed, which leaves ["weer"].
		SPNS.shared().executeConnection(new SPNSTagsEditConnection(mApp, "sport", "PUT"));
		Stubs.idleUntil(() -> mPrefs.getTags() != null && mPrefs.getTags().contains("sport"));
		SPNS.shared().executeConnection(new SPNSTagsEditConnection(mApp, "weer", "PUT"));
		Stubs.idleUntil(() -> mPrefs.getTags().contains("weer"));
		SPNS.shared().executeConnection(new SPNSTagsEditConnection(mApp, "sport", "DELETE"));
		Stubs.idleUntil(() -> !mPrefs.getTags().contains("sport"));
		assertEquals("[\"weer\"]", Stubs.up().push.devices.get(token).get("tags").toString());
		assertEquals(Collections.singleton("weer"), retrieveTags());

		// Once the device is unknown to the stub server, retrieval is expected to hand the
		// listener null.
		Stubs.up().push.devices.remove(token);
		assertNull(retrieveTags());
	}

	@Test
	public void pushIsAllowedWhenAnyPushChoiceIsOn() {
		// Fully qualified because android.app.NotificationManager is already imported.
		hu.fenravo.wugly.net.spns.NotificationManager choices = hu.fenravo.wugly.net.spns.NotificationManager.getInstance();
		String news = hu.fenravo.wugly.net.spns.NotificationManager.PREFERENCE + "nieuws";
		String sport = hu.fenravo.wugly.net.spns.NotificationManager.PREFERENCE + "sport";
		// "andere" has no PREFERENCE prefix, so turning it on does not allow push; with nieuws
		// off, hasAllowedPush is false.
		choices.setSelection(mApp, "andere", true);
		choices.setSelection(mApp, news, false);
		assertFalse(choices.hasAllowedPush(mApp));
		// sport has never been set, so isChecked returns the default passed in, true.
		assertTrue(choices.isChecked(mApp, sport, true));
		choices.setSelection(mApp, sport, true);
		assertTrue(choices.hasAllowedPush(mApp));
		// nieuws was stored as false, so the default true is ignored.
		assertFalse(choices.isChecked(mApp, news, true));
	}
}
